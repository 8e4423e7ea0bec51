/*
 * A static wrapper that hands GATT float decoding to RxAndroidBle's ValueInterpreter, so callers
 * depend on this one method rather than on the library helper.
 */
package com.zentetix.easyble.utils;

import com.polidea.rxandroidble.helpers.ValueInterpreter;

/**
 * Reads values out of GATT characteristic bytes.
 */
public class ByteUtil {

    /**
     * The value at offset in the given GATT format (50 is the IEEE-11073 16-bit SFLOAT), read as
     * RxAndroidBle's ValueInterpreter reads it; null for a format that is not a float.
     */
    public static Float getFloatValue(byte[] value, int formatType, int offset) {
        return ValueInterpreter.getFloatValue(value, formatType, offset);
    }
}
