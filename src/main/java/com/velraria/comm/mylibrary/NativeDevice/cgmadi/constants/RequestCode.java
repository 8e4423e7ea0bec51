/*
 * Integer identifiers, one per command kind, that are stored in each RequestBean so a request can
 * be matched to its command.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.constants;

public class RequestCode {
    public final static int MONITOR_START=1;
    public final static int MONITOR_STOP=2;
    public final static int AC=3;
    public final static int AD=4;
    public final static int GET_NAME=5;
    public final static int GET_MAXNUM=6;
    public final static int CON_DIS=7;
    public final static int GET_SN=8;
    public final static int GET_VERSION=9;
    public final static int AUTHO=10;
    public final static int GET_RECORD=11;
    /**
     * NDFI and ADFI have no pre-built bean in Command; the facade creates a new bean with these
     * codes on each call, because their payload depends on the caller's index and count.
     */
    public final static int NDFI=12;
    public final static int ADFI=13;
    public final static int MONITOR_STATUS=14;
}
