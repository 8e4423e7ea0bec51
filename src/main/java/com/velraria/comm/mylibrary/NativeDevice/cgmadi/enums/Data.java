/*
 * Maps monitor start and stop to the single byte sent as command data, read through getValue.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums;

/**
 * The data byte of the SET MONITOR command. The project holds no value for it: START 0x01 (as the
 * monitor-status reply reads 0x01 as "monitoring") and STOP 0x00 are chosen here, once.
 */
public enum Data {
	START((byte) 0x01),
	STOP((byte) 0x00);

	private final Byte value;

	Data(Byte value) {
		this.value = value;
	}

	public Byte getValue() {
		return value;
	}
}
