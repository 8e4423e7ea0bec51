/*
 * Static helpers that slice byte arrays and render bytes or ints as text, mainly for log lines.
 */
package com.velraria.comm.mylibrary.NativeDevice;

/**
 * Byte-array helpers of the device drivers.
 */
public class ByteUtil {

    /** src[start..end), with end clamped to src.length (an empty array when nothing is left). */
    public static byte[] getByteArr(byte[] src, int start, int end) {
        // Only end is clamped, so start must be 0 or more. For example, a 5-byte src with start 3
        // and end 10 gives end 5 and 2 bytes; start 5 gives an empty array.
        end = Math.min(end, src.length);
        if (start >= end) {
            return new byte[0];
        }
        byte[] part = new byte[end - start];
        System.arraycopy(src, start, part, 0, part.length);
        return part;
    }

    /** "0A FF 01": two upper-case hex digits a byte, space-separated; "null" for null. */
    public static String byteArrToHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // & 0xFF keeps negative bytes to two digits, so the byte -1 prints FF rather than
            // FFFFFFFF.
            hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** len values of data from start, space-separated. */
    public static String Int2String(int[] data, int start, int len) {
        // There is no bounds check: start + len must not exceed data.length. len 0 gives an empty
        // string.
        StringBuilder text = new StringBuilder();
        for (int i = start; i < start + len; i++) {
            text.append(i == start ? "" : " ").append(data[i]);
        }
        return text.toString();
    }
}
