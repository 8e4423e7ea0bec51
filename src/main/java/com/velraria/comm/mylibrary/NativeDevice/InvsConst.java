/*
 * Holds constants for a card-reader protocol: integer command codes, state values, message strings
 * and two string tables. It has no behaviour of its own.
 */
package com.velraria.comm.mylibrary.NativeDevice;

public class InvsConst {

	/**
	 * The command codes are listed out of numeric order. They run from 0x00 to 0x17 and are all
	 * different from each other, so each can serve as its own switch case.
	 */
	public static final int Cmd_SelCard = 0x05; // 选卡

	public static final int Cmd_ReadCard = 0x06; // 读身份证

	public static final int Cmd_FindCard = 0x04; // 寻卡

	public static final int Cmd_CloseDev = 0x03; // 关闭设备

	public static final int Cmd_App = 0x0F;

	public static final int Cmd_ScanDev = 0x02;

	public static final int Cmd_GetState = 0x09; // 获取身份证阅读器工作状态

	public static final int Cmd_Wakeup = 0x17;

	/**
	 * State values 1 to 3 equal Cmd_ConnDev, Cmd_ScanDev and Cmd_CloseDev, so state and command
	 * codes must be told apart by context, not by value.
	 */
	public static final int State_Value1 = 0x01;

	public static final int State_Value2 = 0x02;

	public static final int State_Value3 = 0x03;

	public static final int Cmd_PackReadCard = 0x07; // 连续读身份证

	public static final int Cmd_SetState2 = 0x0C;

	public static final int Cmd_NoCmd = 0x00; // 无命令

	public static final int Cmd_ConnDev = 0x01; // 连接阅读器设备

	public static final int Cmd_GetBat = 0x08; // 获取电池电量

	public static final int Cmd_SetState = 0x0A;

	public static final int Cmd_SetState1 = 0x0B;

	public static final int Cmd_SetState3 = 0x0D;

	public static final int Cmd_SetKey = 0x14;

	public static final int Cmd_GetKey = 0x15;

	public static final int Cmd_ReadCardKey = 0x16;

	public static final int Cmd_TestDev = 0x10;

	public static final String msg = ""; // 提示信息

	public static final String msg1 = ""; // 提示信息

	/**
	 * Nation holds 58 entries and Nation1 holds 7. The arrays are final references, but any code
	 * can still reassign their elements.
	 */
	public static final String[] Nation = { "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"" };

	public static final String[] Nation1 = { "", "", "",
			"", "", "", "" };

}
