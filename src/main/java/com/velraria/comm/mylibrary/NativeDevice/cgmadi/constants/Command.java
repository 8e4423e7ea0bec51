/*
 * Shared, pre-built request descriptors for the device's fixed commands. Each pairs an operation
 * (GET or SET), a data object code, an optional payload or Data value, and a RequestCode
 * identifier. The facade sets the caller's request value on these static instances just before
 * sending. That value stays on the shared object until the next call changes it.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.constants;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.RequestBean;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.Data;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OBJCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OPCode;

public class Command {

    public static final RequestBean MONITOR_START= new RequestBean(OPCode.SET, OBJCode.MONITOR, Data.START, RequestCode.MONITOR_START);
    public static final RequestBean MONITOR_STOP= new RequestBean(OPCode.SET, OBJCode.MONITOR, Data.STOP,RequestCode.MONITOR_STOP);
    /**
     * Unlike MONITOR_START and MONITOR_STOP, the status query is a GET and carries no Data
     * argument.
     */
    public static final RequestBean MONITOR_STATUS = new RequestBean(OPCode.GET, OBJCode.MONITOR,RequestCode.MONITOR_STATUS);
    public static final RequestBean AC = new RequestBean(OPCode.GET, OBJCode.AC, RequestCode.AC);
    public static final RequestBean AD = new RequestBean(OPCode.GET, OBJCode.AD, RequestCode.AD);
    public static final RequestBean GET_NAME = new RequestBean(OPCode.GET, OBJCode.NAME, RequestCode.GET_NAME);
    public static final RequestBean GET_MAXNUM = new RequestBean(OPCode.GET, OBJCode.MAXNUM, RequestCode.GET_MAXNUM);
    public static final RequestBean CON_DIS = new RequestBean(OPCode.SET, OBJCode.CON_DIS, RequestCode.CON_DIS);
    public static final RequestBean GET_SN = new RequestBean(OPCode.GET, OBJCode.SN, RequestCode.GET_SN);
    public static final RequestBean GET_VERSION = new RequestBean(OPCode.GET, OBJCode.VERSION, RequestCode.GET_VERSION);
    /**
     * The only fixed command with an explicit payload: a six-byte array created once and shared by
     * every send of this bean.
     */
    public static final RequestBean AUTHO = new RequestBean(OPCode.GET, OBJCode.AUTHO, new byte[6], RequestCode.AUTHO);
    public static final RequestBean GET_RECORD = new RequestBean(OPCode.GET, OBJCode.RECORD, RequestCode.GET_RECORD);
    /**
     * The last argument is the literal 15 rather than a RequestCode constant; RequestCode defines
     * only 1 through 14.
     */
    public static final RequestBean GET_BATTERY = new RequestBean(OPCode.GET, OBJCode.BATTERY,15);
}
