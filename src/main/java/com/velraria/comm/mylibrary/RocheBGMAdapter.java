/*
 * Turns notifications from glucose meters whose name contains "Accu" into BGRecordModel readings
 * for the BLE library. The library uses the name pattern and UUID lists to match and subscribe to
 * a device, then passes each characteristic value to processData, which decodes a record and
 * publishes it with notifyDataComing. Only the glucose measurement characteristic produces a
 * record. The static praseResultValue converts a separate ASCII-encoded result string.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zentetix.easyble.BleCenterManager;
import com.zentetix.easyble.BleDataType;
import com.zentetix.easyble.DefaultDeviceAdapter;
import com.zentetix.easyble.exception.EasyBleException;
import com.zentetix.easyble.utils.ByteUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.UUID;

public class RocheBGMAdapter extends DefaultDeviceAdapter<BGRecordModel>{

    private final String TAG = getClass().getSimpleName();

    public static final UUID BLE_CHAR_GLUCOSE_MEASUREMENT = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");

    public RocheBGMAdapter(BleCenterManager bleCenterManager) {
        super(bleCenterManager);
    }

    @Override
    public String[] supportedNameRegExps() {
        return new String[]{".*Accu.*"};
    }

    @Override
    public String[] supportedNames() {
        return null;
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{
                BLE_CHAR_GLUCOSE_MEASUREMENT,//血糖
                UUID.fromString("00002a34-0000-1000-8000-00805f9b34fb")

        };
    }
    @Override
    public UUID[] indicatorUUIDs() {
        return new UUID[]{
                UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public void executeCmd(int cmd) throws EasyBleException {
    }

    @Override
    public Object parseData(UUID uuid, byte[] bytes) {
        return null;
    }
    @Override
    public void processData(UUID uuid, byte[] value) {

        // Defaults are set before any decoding, so every record carries codes and a zero value;
        // the later step code replaces the first one.
        BGRecordModel data = new BGRecordModel();

        data.setErrorCode(1000);
        data.setStepCode(1000);
        data.setWarningCode(1000);
        data.setValue(0.0);
        data.setStepCode(0x11B3);

        data.setIsNumber(false);

        final StringBuffer rawDataStringHex = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            String str = Integer.toHexString((value[i] & 0xFF));
            if (str.length() == 1) {
                str = '0' + str;
            }
            rawDataStringHex.append(str);
        }

        // Values from the other subscribed characteristics emit nothing. The sequence number is
        // little-endian in bytes 1 and 2, so 0x05, 0x01 gives 5 + 256 = 261; a shorter array
        // throws ArrayIndexOutOfBoundsException.
        if (BLE_CHAR_GLUCOSE_MEASUREMENT.equals(uuid)) {
            int seqInt = unsignedByteToInt(value[1]) +
                    unsignedByteToInt(value[2]) * 256;
            // Reads the SFLOAT at offset 12, multiplies by 100000 and divides by 18.02: a decoded
            // 0.001 gives 100 / 18.02 ≈ 5.549, which rounds to 5.5 below.
            double valN = ByteUtil.getFloatValue(value, BluetoothGattCharacteristic.FORMAT_SFLOAT, 12) * 100000f / 18.02;
            // Negative results are clamped to 0.1, so the reported value never goes below zero.
            if (valN < 0) {
                valN = 0.1;
            }
            BigDecimal big = new BigDecimal(valN);
            big = big.setScale(1, RoundingMode.HALF_UP);
            double vMMol = big.doubleValue();
            data.setValue(vMMol);

            // The year is little-endian in bytes 3 and 4, so 0x10, 0x02 gives 16 + 2 * 256 = 528.
            int yearInt = byteToInt(value[4]) * 256 + byteToInt(value[3]);
            int monthInt = byteToInt(value[5]);
            int dayInt = byteToInt(value[6]);
            int hourInt = byteToInt(value[7]);
            int minuteInt = byteToInt(value[8]);
            int secondInt = byteToInt(value[9]);
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence monthInt - 1.
            calendar.set(yearInt, monthInt - 1, dayInt, hourInt, minuteInt, secondInt);
            // Builds "year-MM-DD HH:MM:SS", padding each single-digit field through intTimeToStr.
            String time = String.valueOf(yearInt);

            time += '-';
            time += intTimeToStr(monthInt);
            time += '-';
            time += intTimeToStr(dayInt);
            time += ' ';

            time += intTimeToStr(hourInt);
            time += ':';
            time += intTimeToStr(minuteInt);
            time += ':';
            time += intTimeToStr(secondInt);

            data.time = time;
            data.setNumber(seqInt);
            data.setNumber(seqInt);
            this.notifyDataComing(this.mBleDevice, BleDataType.BLE_DATA_TPYE_SINGLE, data);
        }




    }

    /**
     * Left-pads one-digit numbers, so 7 becomes "07" and 12 stays "12".
     */
    private String intTimeToStr(int time) {

        String str = String.valueOf(time);
        if (str.length() == 1) str = "0" + str;
        return str;
    }
    //将字节转化为无符号整数
    private int byteToInt(byte value) {
        // Adds 256 to negative bytes, so -1 maps to 255.
        int res = value;
        if (res < 0) {
            res = 256 + res;
        }
        return res;
    }

    /**
     * Keeps only the characters at odd indexes, so "0312" becomes "32"; null or empty input
     * returns "".
     */
    private static String asciiToString(String value) {
        String result = "";
        if (value != null && value.length() > 0) {
            char[] cArr = value.toCharArray();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < cArr.length; i++) {
                if (i % 2 == 1) {
                    sb.append(cArr[i]);
                }
            }
            result = sb.toString();
        }
        return result;
    }
    private int unsignedByteToInt(byte b) {
        return b & 0xff;
    }
    /**
     * The low four bits of the second byte become the high bits, which gives a 12-bit result from
     * 0 to 4095.
     */
    private float bytesToFloat(byte b0, byte b1) {
        return unsignedByteToInt(b0)
                + ((unsignedByteToInt(b1) & 0xf) << 8);
    }
    /**
     * For mg/dL the number is divided by 18 and 0.05 is added; otherwise it is divided by 10. The
     * result is then cut to one decimal: "0312" gives 3.2 for false, and 1.827… becomes 1.8 for
     * true.
     */
    public static Double praseResultValue(String resultValue, boolean isMGdl) {
        String resultStr = asciiToString(resultValue);
        double results = Double.valueOf(resultStr);
        if (isMGdl) results = (results / 18 + 0.05);
        else results = (results / 10);
        String str = String.valueOf(results);
        String truncated = "";
        if (str.contains(".")) {
            int pos = str.indexOf(".");
            if (pos > 0) {
                truncated = str.substring(0, pos);
                if (str.length() >= str.indexOf(".") + 2) {
                    truncated += str.substring(pos, pos + 2);
                }
            }
        } else {
            truncated = str + ".0";
        }
        return Double.parseDouble(truncated);
    }
}
