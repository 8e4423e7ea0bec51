/*
 * Maps GET and SET to their operation bytes, with a reverse lookup from a byte back to its
 * constant.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums;

/**
 * The operation byte of a CGM command and of its reply. The project holds no value for these bytes:
 * GET 0x01 and SET 0x02 are chosen here, once.
 */
public enum OPCode {
	GET((byte) 0x01),
	SET((byte) 0x02);

	private final Byte value;

	OPCode(Byte value) {
		this.value = value;
	}

	/** The constant of an operation byte; null for a byte that is none. */
	public static OPCode valueOf(Byte key) {
		// A linear scan using equals on boxed Byte. A null key matches nothing and returns null,
		// as does any unknown byte.
		for (OPCode op : values()) {
			if (op.value.equals(key)) {
				return op;
			}
		}
		return null;
	}

	public Byte getValue() {
		return value;
	}
}
