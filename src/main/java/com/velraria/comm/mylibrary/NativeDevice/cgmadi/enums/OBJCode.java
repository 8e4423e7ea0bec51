/*
 * One-byte wire codes for the device's data objects, each with a readable label. The reverse
 * lookup valueOf(Byte) turns a received byte back into a constant. Codes 0x03 and 0x0A are not
 * assigned, so a lookup of either returns null.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums;

/**
 * @describe Data标识
 */

public enum  OBJCode {
	VOLTAGE("极化电压配置项",(byte)0x01),
	RECORD("日志",(byte)0x02),
	NDFI("N Data From Index",(byte)0x04),
	ADFI("All Data From Index",(byte)0x05),
	AC("All data Count",(byte)0x06),
	AD("All Data",(byte)0x07),
	MONITOR("监测状态",(byte)0x08),
	ADVINTV("广播间隔",(byte)0x09),
	AUTHO("授权",(byte)0x0B),
	PW("密码",(byte)0x0C),
	CLEINTV("采集间隔",(byte)0x0D),
	CLENUM("生成P 值的样本个数",(byte)0x0E),
	NAME("名字",(byte)0x0F),
	MAXNUM("最大采集样本个数",(byte)0x10),


	BATTERY("电池电压",(byte)0x11),


	CON_DIS("断开连接",(byte)0x12),
	SN("SN",(byte)0x13),
	VERSION("VERSION",(byte)0x14),
	CLET_ID("CLET_ID",(byte)0x15);


	/**
	 * The label set by the constructor, read through getName(); Enum's built-in name() still
	 * returns the constant identifier.
	 */
	private String name;
	private Byte value;

	OBJCode(String name, Byte value) {

		this.name=name;
		this.value=value;
	}
	/**
	 * Overloads Enum's valueOf(String) with a byte lookup. The switch unboxes key, so a null key
	 * throws NullPointerException. Any byte not listed returns null, for example 0x03 or 0x16. The
	 * cases are literals, not getValue(), so they don't follow changes made through setValue.
	 */
	public static OBJCode valueOf(Byte key) {
		OBJCode obj = null;
		switch (key) {
			case 0x01:
				obj=OBJCode.VOLTAGE;
				break;
			case 0x02:
				obj=OBJCode.RECORD;
				break;
			case 0x04:
				obj=OBJCode.NDFI;
				break;
			case 0x05:
				obj=OBJCode.ADFI;
				break;
			case 0x06:
				obj=OBJCode.AC;
				break;
			case 0x07:
				obj=OBJCode.AD;
				break;
			case 0x08:
				obj=OBJCode.MONITOR;
				break;
			case 0x09:
				obj=OBJCode.ADVINTV;
				break;
			case 0x0B:
				obj=OBJCode.AUTHO;
				break;
			case 0x0C:
				obj=OBJCode.PW;
				break;
			case 0x0D:
				obj=OBJCode.CLEINTV;
				break;
			case 0x0E:
				obj=OBJCode.CLENUM;
				break;
			case 0x0F:
				obj=OBJCode.NAME;
				break;
			case 0x10:
				obj=OBJCode.MAXNUM;
				break;
			case 0x11:
				obj=OBJCode.BATTERY;
				break;
			case 0x12:
				obj=OBJCode.CON_DIS;
				break;
            case 0x13:
                obj=OBJCode.SN;
                break;
            case 0x14:
                obj=OBJCode.VERSION;
                break;
            case 0x15:
                obj=OBJCode.CLET_ID;
                break;
			default:
				break;
		}
		return obj;
	}


	public String getName() {
		return name;
	}
	/**
	 * Changes the label on the single enum constant, so every user of that constant sees the new
	 * text.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public Byte getValue() {
		return value;
	}
	/**
	 * Changes what getValue() returns for every user of this constant. valueOf(Byte) still maps
	 * the original byte.
	 */
	public void setValue(Byte value) {
		this.value = value;
	}

}
