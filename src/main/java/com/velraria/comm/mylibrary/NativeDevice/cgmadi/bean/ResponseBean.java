/*
 * Holds a reply from the meter: raw event bytes, the operation and object codes it carries, and
 * its data payload. setRequestCode() maps the opCode and objCode pair onto a RequestCode constant,
 * using the first data byte for a monitor SET, so the reply can be tied to the kind of request it
 * answers. toString renders the byte fields as hex through DataFormatUtil.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.constants.RequestCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.Data;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OBJCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OPCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.util.DataFormatUtil;

import java.io.Serializable;

/**
 * 最终返回的数据
 */
public class ResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Raw event bytes, kept apart from the data payload and printed as hex by toString.
     */
    protected byte[] event;
    protected OPCode opCode;
    protected OBJCode objCode;
    protected byte[] data;
    /**
     * Stays 0 until set, either directly or derived by setRequestCode().
     */
    protected int requestCode;

    public byte[] getEvent() {
        return event;
    }

    public void setEvent(byte[] event) {
        this.event = event;
    }

    public OPCode getOpCode() {
        return opCode;
    }

    public void setOpCode(OPCode opCode) {
        this.opCode = opCode;
    }

    public OBJCode getObjCode() {
        return objCode;
    }

    public void setObjCode(OBJCode objCode) {
        this.objCode = objCode;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Tests the pairs in order and stops at the first match; if none matches, requestCode keeps
     * its current value. For example, GET with SN sets GET_SN.
     */
    public void setRequestCode() {
        // Only the two monitor SET branches read data, and they need at least one byte, so a null
        // or empty data throws here. A monitor SET whose first byte is neither START nor STOP
        // falls through the remaining tests, and since the only other SET pair is CON_DIS, it
        // matches nothing.
        if ((this.getOpCode() == OPCode.SET) && (this.getObjCode() == OBJCode.MONITOR) && (this.getData()[0] == Data.START.getValue())) {
            this.setRequestCode(RequestCode.MONITOR_START);
        } else if ((this.getOpCode() == OPCode.SET) && (this.getObjCode() == OBJCode.MONITOR) && (this.getData()[0] == Data.STOP.getValue())) {
            this.setRequestCode(RequestCode.MONITOR_STOP);
        } else if ((this.getOpCode() == OPCode.GET) && (this.getObjCode() == OBJCode.AC)) {
            this.setRequestCode(RequestCode.AC);
        } else if ((this.getOpCode() == OPCode.GET) && (this.getObjCode() == OBJCode.AD)) {
            this.setRequestCode(RequestCode.AD);
        } else if ((this.getOpCode() == OPCode.GET) && (this.getObjCode() == OBJCode.NAME)) {
            this.setRequestCode(RequestCode.GET_NAME);
        } else if ((this.getOpCode() == OPCode.GET) && (this.getObjCode() == OBJCode.MAXNUM)) {
            this.setRequestCode(RequestCode.GET_MAXNUM);
        } else if ((this.getOpCode() == OPCode.SET) && (this.getObjCode() == OBJCode.CON_DIS)) {
            this.setRequestCode(RequestCode.CON_DIS);
        } else if ((this.getOpCode() == OPCode.GET) && (this.getObjCode() == OBJCode.SN)) {
            this.setRequestCode(RequestCode.GET_SN);
        } else if ((this.getOpCode() == OPCode.GET) && (this.getObjCode() == OBJCode.VERSION)) {
            this.setRequestCode(RequestCode.GET_VERSION);
        }else if ((this.getOpCode() == OPCode.GET) && (this.getObjCode() == OBJCode.AUTHO)) {
            this.setRequestCode(RequestCode.AUTHO);
        }else if ((this.getOpCode() == OPCode.GET) && (this.getObjCode() == OBJCode.RECORD)) {
            // RECORD is the last pair tested; a reply past this point leaves requestCode
            // untouched.
            this.setRequestCode(RequestCode.GET_RECORD);
        }
    }

    /**
     * An opCode or objCode that no constant matches (null) shows as null.
     */
    @Override
    public String toString() {
        return "ResponseBean [event=" + DataFormatUtil.bytes2HexString(event)
                + ", opCode=" + (opCode == null ? null : DataFormatUtil.bytes2HexString(new byte[]{opCode.getValue()})) + ", objCode="
                + (objCode == null ? null : DataFormatUtil.bytes2HexString(new byte[]{objCode.getValue()})) + ", data=" + DataFormatUtil.bytes2HexString(data)
                + "]";
    }

}
