/*
 * Carries one decoded ID card. IdCardByte2String fills the public fields directly, callers read
 * the text through getters, and the raw photo bytes sit in wlt, which has no getter.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import java.io.Serializable;

/**
 * The text of an ID card as the reader returns it (InvsUtil.IdCardByte2String), plus the raw photo (WLT).
 */
public class InvsIdCard implements Serializable {
    public String name;
    /**
     * Holds the mapped character when the card's code is 1 or 2, otherwise the text as read.
     */
    public String sex;
    /**
     * Holds a name from InvsConst.Nation when the code is in range, otherwise the raw text.
     */
    public String nation;
    public String birth;
    public String address;
    public String idNo;
    public String police;
    public String start;
    public String end;
    public byte[] wlt;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirth() {
        return birth;
    }

    public String getAddress() {
        return address;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getPolice() {
        return police;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
