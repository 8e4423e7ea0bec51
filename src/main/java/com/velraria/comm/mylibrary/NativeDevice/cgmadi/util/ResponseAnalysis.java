/*
 * Turns a ResponseBean into typed values once booleanAnalysis confirms that the response is
 * non-null and carries the expected OPCode and OBJCode; otherwise the response-based methods
 * return null. Payload bytes from getData are decoded with DataFormatUtil into several forms:
 * low-byte-first 16-bit words, words scaled by 0.1, trimmed ASCII text, per-byte bit flags for
 * THStatus, or a flag taken from the first byte. The local isEmpty treats a payload made only of
 * 0xFF bytes as absent, so the text, status and flag decoders return null for it.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.util;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.ResponseBean;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.THStatus;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OBJCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OPCode;

import java.util.ArrayList;
import java.util.List;

public class ResponseAnalysis {

    public static boolean booleanAnalysis(ResponseBean response, OPCode opCode, OBJCode objCode) {
        // Enum constants are compared by identity; a null response short-circuits to false before
        // any getter is called.
        return ((response != null) && opCode == response.getOpCode() && objCode == response.getObjCode()) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static Integer[] intAnalysis(ResponseBean response, OPCode opCode, OBJCode objCode) {

        Integer[] integers = null;

        if (booleanAnalysis(response, opCode, objCode)) {

            byte[] array = response.getData();
            // Swapping each pair first turns low-byte-first words into the big-endian order that
            // byteArray2Int reads, so data {0x0A, 0x00} becomes 10; an odd trailing byte is
            // dropped, and empty data gives null.
            byte[] temp = DataFormatUtil.changeHighAndLow(array);
            integers = DataFormatUtil.byteArray2Int(temp);

        }

        return integers;
    }

    public static double[] electricAnalysis(ResponseBean response, OPCode opCode, OBJCode objCode) {
        double[] ds = null;
        if (booleanAnalysis(response, opCode, objCode)) {

            byte[] array = response.getData();
            // The array size rounds down, so with an odd length the first byte is never read. Each
            // pair at i-1 and i becomes a word with array[i] as the high byte, times 0.1, stored
            // at slot (i-1)/2: data {0xFA, 0x00} yields about 25.0.
            ds = new double[array.length/2];
            // pairs are read from the end, low byte first
            for (int i = array.length - 1; i >= 1; i = i - 2) {
                byte[] temp = new byte[]{array[i], array[i - 1]};
                ds[(i - 1) / 2] = (double) DataFormatUtil.wordBytes2int(temp) * 0.1;
            }



        }


        return ds;

    }


    public static String stringASCIIAnalysis(ResponseBean response, OPCode opCode, OBJCode objCode) {

        if (booleanAnalysis(response, opCode, objCode)) {

            String deviceId = null;
            try {
                byte[] array = response.getData();
                // Data is decoded only when it is not all 0xFF; trim removes leading and trailing
                // spaces and control characters such as NUL padding.
                if (!isEmpty(array)) {
                    deviceId = new String(response.getData(), "US-ASCII").trim();

                }
            } catch (Exception e) {

                e.printStackTrace();
            }


            return deviceId;
        }

        return null;
    }

    public static String stringASCIIAnalysis(byte[] bytes) {

        try {
            // Same decoding without the code check; null input makes isEmpty throw, and the catch
            // turns that into a null result.
            if (!isEmpty(bytes)) {
                return new String(bytes, "US-ASCII").trim();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    public static THStatus[] statusAnalysis(byte[] bytes) {

        try {
            if (!isEmpty(bytes)) {

                List<THStatus> rtn = new ArrayList<THStatus>();
                String temp;

                for (byte b : bytes) {
                    temp = Integer.toBinaryString(DataFormatUtil.byte2int(b));

                    if (temp.length() < 8) {
                        // Each byte becomes eight characters zero-padded on the left, so charAt(7)
                        // is bit 0 and charAt(0) is bit 7: 0x05 gives "00000101", which passes
                        // true, false, true and then five false values.
                        temp = DataFormatUtil.complement(temp, '0', 8 - temp.length());
                    }

                    rtn.add(new THStatus(
                            temp.charAt(7) == '0' ? Boolean.FALSE : Boolean.TRUE,
                            temp.charAt(6) == '0' ? Boolean.FALSE : Boolean.TRUE,
                            temp.charAt(5) == '0' ? Boolean.FALSE : Boolean.TRUE,
                            temp.charAt(4) == '0' ? Boolean.FALSE : Boolean.TRUE,
                            temp.charAt(3) == '0' ? Boolean.FALSE : Boolean.TRUE,
                            temp.charAt(2) == '0' ? Boolean.FALSE : Boolean.TRUE,
                            temp.charAt(1) == '0' ? Boolean.FALSE : Boolean.TRUE,
                            temp.charAt(0) == '0' ? Boolean.FALSE : Boolean.TRUE
                    ));

                }

                // One THStatus per input byte, in input order.
                return rtn.toArray(new THStatus[0]);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }


    /**
     * Same bit decoding as the byte-array form, applied to the payload only after the code check.
     */
    public static THStatus[] statusAnalysis(ResponseBean response, OPCode opCode, OBJCode objCode) {
        if (booleanAnalysis(response, opCode, objCode)) {


            try {
                byte[] array = response.getData();
                if (!isEmpty(array)) {

                    List<THStatus> rtn = new ArrayList<THStatus>();
                    String temp;

                    for (byte b : array) {
                        temp = Integer.toBinaryString(DataFormatUtil.byte2int(b));

                        if (temp.length() < 8) {
                            temp = DataFormatUtil.complement(temp, '0', 8 - temp.length());
                        }

                        rtn.add(new THStatus(
                                temp.charAt(7) == '0' ? Boolean.FALSE : Boolean.TRUE,
                                temp.charAt(6) == '0' ? Boolean.FALSE : Boolean.TRUE,
                                temp.charAt(5) == '0' ? Boolean.FALSE : Boolean.TRUE,
                                temp.charAt(4) == '0' ? Boolean.FALSE : Boolean.TRUE,
                                temp.charAt(3) == '0' ? Boolean.FALSE : Boolean.TRUE,
                                temp.charAt(2) == '0' ? Boolean.FALSE : Boolean.TRUE,
                                temp.charAt(1) == '0' ? Boolean.FALSE : Boolean.TRUE,
                                temp.charAt(0) == '0' ? Boolean.FALSE : Boolean.TRUE
                        ));

                    }

                    return rtn.toArray(new THStatus[0]);

                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }


        return null;
    }

    // data consisting only of 0xFF bytes counts as empty
    protected static boolean isEmpty(byte[] bytes) {

        // A zero-length array also counts as empty, because the loop finds no byte other than
        // 0xFF.
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != (byte) 0xff) {
                return Boolean.FALSE;
            }
        }


        return Boolean.TRUE;
    }

    public static Boolean intToBooleanAnalysis(ResponseBean response, OPCode opCode, OBJCode objCode) {

        if (booleanAnalysis(response, opCode, objCode)) {


            try {
                byte[] array = response.getData();
                if (!isEmpty(array)) {

                    // A first byte of 0x01 gives true and any other first byte gives false; null
                    // is returned when the codes differ or the data is all 0xFF.
                    return (array.length > 0) && (array[0] == 0x01) ? true : false;

                }
            } catch (Exception e) {

                e.printStackTrace();
            }


        }

        return null;
    }


}
