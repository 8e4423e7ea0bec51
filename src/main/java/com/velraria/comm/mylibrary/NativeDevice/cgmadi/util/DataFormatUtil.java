/*
 * Static helpers that convert between Java values and the byte layouts of a device protocol:
 * big-endian 16- and 32-bit words, BCD digit pairs, hex strings, and word arrays scaled by 0.1 or
 * 0.01. They also cover Android checks for running services, the network and Wi-Fi, and validation
 * of input through regexes or parsing. The byte helpers build on each other: word and BCD
 * conversions go through byte2int and decade2BCDByte, and changeHighAndLow swaps byte pairs so
 * big-endian output can be turned into low-byte-first order. No method keeps state between calls,
 * since every SimpleDateFormat and Pattern is created inside the call that uses it.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataFormatUtil {


    /**
     * Scans at most 100 running services for an exact class-name match and returns that entry's
     * started flag, so a service that is only bound reports false; no match also gives false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = serviceList.get(i).started;
                break;
            }
        }
        return isRunning;
    }


    /**
     * @param date
     * @return 将Date类型转换为String
     */
    public static String date2String(java.util.Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    public static String date2StringWithoutSecond(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        return dateFormat.format(date);
    }

    /**
     * Formats the calendar's instant through getTime using the formatter's default time zone, not
     * the calendar's own zone.
     */
    public static String date2String(java.util.Calendar date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date.getTime());
    }

    /**
     * @param date
     * @return 将Date类型转换为String
     */
    public static String date2String(java.util.Date date, String format) {
        // format is any SimpleDateFormat pattern; an invalid pattern makes the constructor throw
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * @param source
     * @return 将标准格式的String类型转换为Date类型
     */
    public static Date string2Date(String source) {
        // Returns null for null, empty or unparseable text, because parse failures are swallowed;
        // parse reads from the start of the text, so characters after the seconds are ignored.
        Date date = null;
        if (!(source == null || "".equals(source))) {

            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            try {
                date = dateFormat.parse(source);
            } catch (ParseException e) {
            }
        }
        return date;
    }

    /**
     * @param d
     * @return 将double类型转换为String类型
     */
    public static String double2String(double d, int n) {
        // n is the number of digits after the point, rounded half up by Formatter, so (1.5, 0)
        // gives "2"; the decimal separator follows the default locale.
        return String.format("%." + n + "f", d);
    }

    public static String float2String(float d, int n) {
        return String.format("%." + n + "f", d);
    }

    /**
     * @param b
     * @return 将byte转换成int
     */
    public static int byte2int(byte b) {
        // Widens a signed byte to 0..255: (byte) 0xF0 is -16, and -16 & 0xff gives 240.
        int i = (int) b;
        i = i < 0 ? i & 0xff : i;
        return i;
    }

    public static byte int2byte(int i) {
        // Keeps only the low 8 bits: 300 (0x12C) becomes 0x2C, which is 44.
        return (byte) (0xff & i);
    }

    public static byte[] int2WordBytes(int n) {
        // Keeps the low 16 bits and puts the high byte first: 0x1234 gives {0x12, 0x34}, and 70000
        // (0x11170) gives {0x11, 0x70}.
        int i = n & 0xffff;
        byte[] barray = {(byte) (i >> 8), (byte) i};//大端排序
        return barray;
    }

    public static byte[] int2WordBytesAndLow(int n) {
        // The same word with its bytes swapped to low byte first: 0x1234 gives {0x34, 0x12}.
        return changeHighAndLow(int2WordBytes(n));
    }

    public static int wordBytes2int(byte[] data) {
        // Reads at most the first two bytes as an unsigned big-endian value: {0x01, 0x02} gives
        // 258, a single byte is read as itself, and an empty array gives 0.
        int maxlen = 2;
        int ret = 0;
        if (data.length <= 2) {
            maxlen = data.length;
        }
        for (int i = 0; i < maxlen; i++) {
            // Math.pow returns a double, so each term is added as a double and narrowed back to
            // int by the compound assignment; results stay below 65536.
            ret += byte2int(data[i]) * Math.pow(256, (maxlen - 1 - i));
        }
        return ret;


    }


    public static byte[] long2DwordBytes(long value) {
        // Writes the low 32 bits of value with the high byte first and drops higher bits:
        // 0x0102030405 gives {0x02, 0x03, 0x04, 0x05}.
        byte[] data = new byte[4];
        for (int i = 0; i < data.length; i++) {
            data[data.length - 1 - i] = (byte) (value >> (i * 8));
        }
        return data;
    }

    /**
     * The result is a long and each byte is widened before the shift, so a high first byte stays
     * positive: {0x80, 0, 0, 1} gives 2147483649.
     */
    public static long dwordBytes2Long(byte[] data) {
        int maxlen = 4;
        long ret = 0;
        if (data.length <= 4) {
            maxlen = data.length;
        }
        // Reads up to the first four bytes, big-endian: {1, 2, 3, 4} gives 0x01020304.
        for (int i = 0; i < maxlen; i++) {
            ret += (long) byte2int(data[i]) << (8 * (maxlen - 1 - i));
        }
        return ret;
    }



    /**
     * @param number
     * @return 将10进制数的int转换为BCD的byte
     */
    public static byte decade2BCDByte(int number) {
        // Packs the last two decimal digits into one byte with the tens in the high nibble: 47
        // gives 0x47, and 123 gives 0x23 because the hundreds are dropped.
        byte one = (byte) (number % 10);
        byte ten = (byte) ((number / 10) % 10);
        return (byte) ((ten << 4) | one);
    }

    public static byte decade2BCDByte(String strNum) {
        // Integer.valueOf throws NumberFormatException for text that is not a whole number, such
        // as "4a".
        int number = Integer.valueOf(strNum);
        return decade2BCDByte(number);
    }

    public static byte[] date2BCDBytes(Date date) {
        byte[] retbytes = new byte[6];
        Calendar datetime = Calendar.getInstance();
        datetime.setTime(date);

        return retbytes;
    }

    /**
     * 使用系统的数组Copy方法，只能复制基本类型的数组
     *
     * @param arrays 数组列表
     * @return 组装之后的比特数组
     */
    public static byte[] assemblyByteArrays(List<byte[]> arrays) {
        // Sums all lengths first so the result is allocated once, then copies the arrays in list
        // order; an empty list gives an empty array, and a null element throws
        // NullPointerException.
        int size = 0;
        for (int i = 0; i < arrays.size(); i++) {
            size = size + arrays.get(i).length;
        }
        byte[] result = new byte[size];
        int startIndex = 0;
        for (int i = 0; i < arrays.size(); i++) {
            byte[] array = arrays.get(i);
            System.arraycopy(array, 0, result, startIndex, array.length);
            startIndex = startIndex + array.length;
        }
        return result;
    }

    /**
     * Left-pads the text with zeros to 12 characters and packs two digits per byte into 6 bytes:
     * "12345678901" becomes "012345678901" and then {0x01, 0x23, 0x45, 0x67, 0x89, 0x01}. Text
     * longer than 12 characters keeps only its first 12.
     */
    public static byte[] mobilePhone2BCDBytes(String strPhone) {
        String phoneStr = new String(strPhone);
        while (phoneStr.length() < 12) {
            phoneStr = "0" + phoneStr;
        }
        byte[] bytesPhone = new byte[6];
        for (int i = 0; i < bytesPhone.length; i++) {
            bytesPhone[i] = decade2BCDByte(phoneStr.substring(i * 2, i * 2 + 2));
        }
        return bytesPhone;
    }

    /**
     * Writes each byte's high nibble and then its low nibble as decimal text, then drops one
     * leading zero to undo the padding above: {0x01, 0x23} gives "0123" and then "123". A nibble
     * above 9 is written as two digits, so 0x0A becomes "10".
     */
    public static String BCDBytes2MobilePhone(byte[] bytesPhone) {
        StringBuilder phoneNo = new StringBuilder();
        for (int i = 0; i < bytesPhone.length; i++) {
            byte singleByte = bytesPhone[i];
            phoneNo.append(byte2int((byte) ((singleByte >> 4) & 0x0f)));
            phoneNo.append(byte2int((byte) (singleByte & 0x0f)));
        }
        String phone = phoneNo.toString();
        if (phone.startsWith("0")) {
            phone = phone.substring(1);
        }
        return phone;
    }

    /**
     * Reads the first eight characters as four two-digit pairs, so "12345678" gives {0x12, 0x34,
     * 0x56, 0x78}; shorter text throws StringIndexOutOfBoundsException.
     */
    public static byte[] bitthday2BCDBytes(String birthday) {

        byte[] bytesBirthday = new byte[4];
        for (int i = 0; i < bytesBirthday.length; i++) {
            bytesBirthday[i] = decade2BCDByte(birthday.substring(i * 2, i * 2 + 2));
        }
        return bytesBirthday;
    }

    public static ArrayList<Byte> getByteListFromByteArray(byte[] bytes) {
        ArrayList<Byte> byteList = new ArrayList<Byte>(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            byteList.add(Byte.valueOf(bytes[i]));
        }
        return byteList;
    }

    /**
     * Each element is unboxed, so a null element throws NullPointerException.
     */
    public static byte[] getByteArrayFromByteList(List<Byte> byteList) {
        byte[] byteArray = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            byteArray[i] = byteList.get(i).byteValue();
        }
        return byteArray;
    }

    /**
     * Masks each byte to 0..255 so negative bytes are not sign-extended, pads to two digits and
     * upper-cases the result: {0x0A, (byte) 0xFF} gives "0AFF", and an empty array gives "".
     */
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Same encoding as the array form; each Byte is unboxed, so a null element throws.
     */
    public static String bytes2HexString(List<Byte> b) {
        String ret = "";
        for (int i = 0; i < b.size(); i++) {
            String hex = Integer.toHexString(b.get(i) & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Unlike the two forms above, the result stays lower case: (byte) 0xAB gives "ab".
     */
    public static String byte2HexString(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        return hex;
    }


    public static int bytesToUint(byte[] bytes) {
        int maxlen = 4;
        int ret = 0;
        if (bytes.length <= 4) {
            maxlen = bytes.length;
        }
        for (int i = 0; i < maxlen; i++) {
            // Reads up to the first four bytes, big-endian. With four bytes, a first byte of 0x80
            // or more wraps to a negative int: {0x80, 0, 0, 1} gives 0x80000001.
            ret += byte2int(bytes[i]) << (8 * (maxlen - 1 - i));
        }
        return ret;
    }

    public static byte[] getRange(byte[] src, int start, int count) {
        // Copies count bytes starting at start; a range past the end of src throws
        // ArrayIndexOutOfBoundsException, and a negative count throws NegativeArraySizeException.
        byte[] ret = new byte[count];
        for (int i = 0; i < count; i++) {
            ret[i] = src[start + i];
        }
        return ret;
    }

    public static byte[] getRange(byte[] src, int start) {
        // Takes everything from start to the end; start equal to src.length gives an empty array.
        int count = src.length - start;
        return getRange(src, start, count);
    }



    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // True only when an active network exists and reports itself available; a missing
        // connectivity service or no active network gives false without logging.
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                if (info.isAvailable()) {
                    result = true;
                } else {
                    System.out.println("**** newwork is off");
                }
            }
        }
        return result;
    }

    public static boolean isWiFiActive(Context inContext) {
        WifiManager mWifiManager = (WifiManager) inContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        // Null connection info is treated as address 0, so Wi-Fi counts as active only when it is
        // enabled and holds a non-zero IP address.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
            return true;
        }
        return false;
    }

    // 验证邮箱地址是否正确
    public static boolean isEmail(String email) {

        Pattern p = Pattern
                .compile(
                        "^[a-zA-Z0-9]+([-._]+\\w+)*@\\w+([-._]+\\w+)*\\.\\w+([-._]+\\w+)*$",
                        Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean isMobilePhone(String phone) {
        // Accepts exactly 11 digits that start with 13x, 15x, 147 or 18x: 15012345678 matches and
        // 16012345678 does not.
        String regex = "^(1(([35][0-9])|(47)|[8][0-9]))\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static boolean isWordNumber(String str) {
        // Letters and digits only; because of the *, the empty string also matches.
        String regex = "^[0-9a-zA-Z]*$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    // 验证身份证是否正确
    public static boolean isIDCard(String idCard) {
        // First tries a 15-digit form (eight digits, then month, day and three digits), then an
        // 18-character form with a four-digit year starting 1-9 and a final digit or X.
        String regex = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(idCard);
        boolean is15 = m.matches();
        if (!is15) {
            return Pattern
                    .compile(
                            "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$")
                    .matcher(idCard).matches();
        }
        return Boolean.TRUE;
    }

    /**
     * Decides only by the configuration locale's country code, so a Chinese-language setting with
     * another country returns false.
     */
    public static boolean isChinese(Context mContext) {
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        String country = config.locale.getCountry();
        if ("CN".equals(country)) {
            return true;
        } else {
            return false;
        }

    }

    // 判断字符串长度是否在指定长度内(含所在值)
    public static boolean isTrueLength(String str, int min, int max) {
        // Both bounds are inclusive; a null str throws NullPointerException.
        return (str.length() >= min && str.length() <= max) ? Boolean.TRUE
                : Boolean.FALSE;
    }

    // 判断对象是否为空
    public static boolean isEmpty(Object obj) {
        return (obj == null) ? Boolean.TRUE : Boolean.FALSE;
    }

    // 判断String长度是否为0
    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty because it is trimmed first; a String passed as an
        // Object-typed value goes to the Object overload and is only checked for null.
        return (str == null || str.trim().length() == 0) ? Boolean.TRUE
                : Boolean.FALSE;
    }

    public static boolean isEmpty(Collection c) {
        return (c == null || c.size() == 0) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static boolean isInteger(String value) {
        try {
            // Accepts only base-10 text in int range, so "2147483648" and "1.0" give false; null
            // also gives false because the NumberFormatException is caught.
            Integer.valueOf(value);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public static boolean isFloat(String value) {
        try {
            // Float.valueOf also accepts forms such as "NaN", "1e3" and a trailing "f"; the
            // NullPointerException it throws for null is caught and gives false.
            Float.valueOf(value);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public static boolean isDouble(String value) {
        try {
            Double.valueOf(value);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public static boolean isSQLRepeatError(Exception e) {

        // Decides by the exception message text alone; an exception whose message is null makes
        // indexOf throw NullPointerException.
        return e.getMessage().indexOf("are not unique") >= 0 ? Boolean.TRUE
                : Boolean.FALSE;
    }




    public static Double roundDouble(double val, int precision) {
        Double ret = null;
        try {
            double factor = Math.pow(10, precision);
            // Rounds half up by scaling: roundDouble(2.5, 0) gives 3.0, and roundDouble(-2.5, 0)
            // gives -2.0, because floor moves toward negative infinity.
            ret = Math.floor(val * factor + 0.5) / factor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Puts filmlength copies of film in front of src, so complement("101", '0', 5) gives
     * "00000101"; a zero or negative filmlength returns src unchanged.
     */
    public static String complement(String src, char film, int filmlength) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < filmlength; i++) {
            sb.append(film);
        }
        sb.append(src);
        return sb.toString();
    }


    public static byte[] changeHighAndLow(byte[] changeByte) {

        byte[] afterChangeByte = null;

        if (changeByte != null && changeByte.length != 0) {

            int length = changeByte.length;
            // Swaps each adjacent pair, so {1, 2, 3, 4} gives {2, 1, 4, 3}; an odd final byte is
            // dropped, so {1, 2, 3} gives {2, 1}; null or empty input gives null.
            if (changeByte.length % 2 == 1) {

                length--;
            }
            afterChangeByte = new byte[length];
            for (int i = 0; i < length; i = i + 2) {
                afterChangeByte[i] = changeByte[i + 1];
                afterChangeByte[i + 1] = changeByte[i];
            }

        }

        return afterChangeByte;

    }

    public static Integer[] byteArray2Int(byte[] byteArray) {

        Integer[] byte2IntArray = null;
        if (byteArray != null && byteArray.length != 0) {


            // Splits the bytes into big-endian 16-bit words: {0x01, 0x02, 0x00, 0x0A} gives {258,
            // 10}; a trailing odd byte is ignored, and null or empty input gives null.
            int intArrayLength = byteArray.length / 2;
            byte2IntArray = new Integer[intArrayLength];
            for (int i = 0; i < intArrayLength; i++) {

                byte[] temp = new byte[]{byteArray[i * 2], byteArray[i * 2 + 1]};
                byte2IntArray[i] = DataFormatUtil.wordBytes2int(temp);

            }


        }

        return byte2IntArray;

    }

    public static Double[] byteArray2Elec(byte[] byteArray) {

        Double[] elecArray = null;
        if (byteArray != null && byteArray.length != 0) {


            int intArrayLength = byteArray.length / 2;
            elecArray = new Double[intArrayLength];
            for (int i = 0; i < intArrayLength; i++) {

                byte[] temp = new byte[]{byteArray[i * 2], byteArray[i * 2 + 1]};
                // Each word counts steps of 0.1, so a raw 250 yields about 25.0.
                elecArray[i] = (double) DataFormatUtil.wordBytes2int(temp) * 0.1;

            }


        }

        return elecArray;

    }

    public static Double[] byteArray2Vcc(byte[] byteArray) {

        Double[] vccArray = null;
        if (byteArray != null && byteArray.length != 0) {


            int intArrayLength = byteArray.length / 2;
            vccArray = new Double[intArrayLength];
            for (int i = 0; i < intArrayLength; i++) {

                byte[] temp = new byte[]{byteArray[i * 2], byteArray[i * 2 + 1]};
                // Same word split as above with a step of 0.01, so a raw 330 yields about 3.3.
                vccArray[i] = (double) DataFormatUtil.wordBytes2int(temp) * 0.01;

            }


        }

        return vccArray;

    }


}
