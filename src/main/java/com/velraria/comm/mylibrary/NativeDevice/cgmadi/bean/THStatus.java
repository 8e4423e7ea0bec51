/*
 * Keeps eight Boolean flags in constructor order and prints them as "THStatus" followed by the
 * array.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One status byte of the transmitter's record as eight flags, bit 0 (least significant) first.
 */
public class THStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The flags are boxed Booleans, so one can be null and then prints as null.
     */
    private final Boolean[] bits;

    public THStatus(Boolean b0, Boolean b1, Boolean b2, Boolean b3, Boolean b4, Boolean b5, Boolean b6, Boolean b7) {
        bits = new Boolean[]{b0, b1, b2, b3, b4, b5, b6, b7};
    }

    @Override
    public String toString() {
        return "THStatus" + Arrays.toString(bits);
    }
}
