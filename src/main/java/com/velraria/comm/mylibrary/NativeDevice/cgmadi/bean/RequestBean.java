/*
 * Describes one command to the meter: an operation code, an object code, an optional data code and
 * optional raw parameter bytes, plus a requestCode and a request number. Each constructor fills
 * one combination of these, leaving the rest null or zero. toTrancation turns the command into a
 * byte sequence by concatenating whichever codes and parameters are present, always in the same
 * order.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.Data;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OBJCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OPCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求发送的bean
 */
public class RequestBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    protected OPCode opCode;
    protected OBJCode objCode;
    protected Data data;
    /**
     * Raw bytes appended after the codes in toTrancation. The array is stored by reference, not
     * copied.
     */
    protected byte[] params;
    /**
     * requestCode and request travel with the bean but never appear in the bytes toTrancation
     * produces.
     */
    protected int requestCode;
    protected int request;

    public RequestBean() {
    }

    public RequestBean(OPCode opCode, OBJCode objCode, int requestCode) {
        super();
        this.opCode = opCode;
        this.objCode = objCode;
        this.requestCode = requestCode;
    }

    public RequestBean(OPCode opCode, OBJCode objCode, Data data, int requestCode) {
        super();
        this.opCode = opCode;
        this.objCode = objCode;
        this.data = data;
        this.requestCode = requestCode;
    }

    public RequestBean(OPCode opCode, OBJCode objCode, Data data, byte[] params, int requestCode) {
        super();
        this.opCode = opCode;
        this.objCode = objCode;
        this.data = data;
        this.params = params;
        this.requestCode = requestCode;
    }

    public RequestBean(OPCode opCode, OBJCode objCode, byte[] params, int requestCode) {
        super();
        this.opCode = opCode;
        this.objCode = objCode;
        this.params = params;
        this.requestCode = requestCode;
    }

    public RequestBean(OPCode opCode, OBJCode objCode, int requestCode, int request) {
        super();
        this.opCode = opCode;
        this.objCode = objCode;
        this.requestCode = requestCode;
        this.request = request;
    }

    public RequestBean(OPCode opCode, OBJCode objCode, Data data, int requestCode, int request) {
        super();
        this.opCode = opCode;
        this.objCode = objCode;
        this.data = data;
        this.requestCode = requestCode;
        this.request = request;
    }

    public RequestBean(OPCode opCode, OBJCode objCode, byte[] params, int requestCode, int request) {
        super();
        this.opCode = opCode;
        this.objCode = objCode;
        this.params = params;
        this.requestCode = requestCode;
        this.request = request;
    }

    public RequestBean(OPCode opCode, OBJCode objCode, Data data, byte[] params, int requestCode, int request) {
        super();
        this.opCode = opCode;
        this.objCode = objCode;
        this.data = data;
        this.params = params;
        this.requestCode = requestCode;
        this.request = request;
    }

    public OPCode getOpCode() {
        return opCode;
    }

    public void setOpCode(byte opCode) {
    }

    public OBJCode getObjCode() {
        return objCode;
    }

    public void setObjCode(byte objCode) {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequest() {
        return request;
    }

    public void setRequest(int request) {
        this.request = request;
    }

    /**
     * Emits opCode, objCode and data as one byte each, then every params byte, skipping any part
     * that is null. For example, an opCode and an objCode with no data and two params give four
     * bytes: the two code values, then the two params. When everything is null the result is an
     * empty array.
     */
    public byte[] toTrancation() {
        List<Byte> rtn = new ArrayList<Byte>();
        if (opCode != null) {
            rtn.add(opCode.getValue());
        }
        if (objCode != null) {
            rtn.add(objCode.getValue());
        }
        if (data != null) {
            rtn.add(data.getValue());
        }
        if (params != null) {
            for (byte bt : params)
                rtn.add(bt);
        }
        // The list holds boxed Bytes, so they are copied out and each one is unboxed into the
        // primitive array.
        Byte[] rtnObjs = rtn.toArray(new Byte[]{});
        byte[] rtnByts = new byte[rtnObjs.length];
        for (int i = 0; i < rtnObjs.length; i++)
            rtnByts[i] = rtnObjs[i];
        return rtnByts;
    }

}
