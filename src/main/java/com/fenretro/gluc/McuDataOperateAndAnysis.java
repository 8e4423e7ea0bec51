/*
 * Drives a serial-connected MCU that reads test strips: it builds outgoing command frames,
 * acknowledges and decodes incoming frames, and forwards each event to one registered
 * CommandAnysisRstCallback. startReceiveData fetches the serial service and registers the frame
 * listener and a broadcast receiver; until it runs, the instance send methods have no
 * SerialManager to use. Incoming frames carry their command byte at index 3. Some handlers answer
 * by sending further commands, so temperature calibration and the address-by-address strip-code
 * scan advance as request–response chains inside the listener. The MCU version and the supported
 * strip codes are saved to the gluc shared preferences, and the context and version live in static
 * fields shared by all instances.
 */
package com.fenretro.gluc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SerialDataListener;
import android.hardware.SerialManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.cust.service.ICustService;

import com.dalbetor.doctor.R;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Each instance owns its serial manager, callback and scan state, but mContext and mVersion are
 * static and are overwritten by every newly constructed instance.
 */
public class McuDataOperateAndAnysis {
    private static final String TAG = "GLUC:McuDataAnysis";
    /**
     * Set by the constructor; saveMcuVersion reads it, so no Version may be built before the first
     * instance exists.
     */
    private static Context mContext = null;
    /**
     * Loaded from preferences at construction and updated in place by each 0x70 frame; getVersion
     * reads it and fails if no instance was constructed.
     */
    private static Version mVersion = null;

    /**
     * Null until startReceiveData runs; every instance send method and every reply sent from the
     * listener goes through this field.
     */
    private SerialManager mSerialManager = null;
    /**
     * When null, the listener still acknowledges frames but dispatches nothing, and the broadcast
     * receiver returns at once.
     */
    private CommandAnysisRstCallback rstcb = null;

    public McuDataOperateAndAnysis(Context context) {
        mContext = context;
        // Loading the version also writes it back, because the Version constructor calls setValue,
        // which saves to preferences.
        mVersion = getMcuVersion();
    }

    public void setCommandAnysisRstCallback(CommandAnysisRstCallback rstcb) {
        this.rstcb = rstcb;
    }

    /**
     * onGetResult receives the strip type, strip code and calibrated temperature remembered from
     * earlier frames in the same session, not values read from the result frame itself.
     */
    public interface CommandAnysisRstCallback {
        public void onGetResult(int result, int cStripType, int stripCode, float glucTemper);

        public void onStripOutOrSleep();

        public void onInsertStrip(STRIP_TYPE stripType);

        public void onGetBoold();

        public void onError();

        public void onTestCountDown(int leftTime);

        public void onGetStripCode(int code);

        public void onGetTemper(float temper);

        public void onGetSupportStripCodesFinished();

    }

    /**
     * Its three fields remember the last inserted strip type, strip code and calibrated
     * temperature, so that a later result frame can report all of them together.
     */
    SerialDataListener mSerialDataListener = new SerialDataListener() {
        // receive the serial data
        private byte stripType = 0;
        private int stripCode = 0;
        private float testTemp = 0;
        // True after a strip insert, so the next temperature frame is taken as the raw reading to
        // calibrate rather than a value to report.
        private boolean isGetOrigTempValue = true;

        @Override
        public void onDataReceived(byte[] buffer, int size) {
            // Frames of three bytes or fewer have no command byte; they are neither acknowledged
            // nor parsed.
            if (size > 3) {
                byte cmdId = buffer[3];
                Log.i(TAG, "cmdId:" + cmdId + " " + byteBufferToHexString(buffer, size));

                // Every parsed frame is acknowledged before dispatch, even when no callback is
                // set.
                sendAckCommand(mSerialManager);
                if (rstcb != null)
                    switch (cmdId) {
                        // Command values above 0x7F are cast because Java bytes are signed, and
                        // buffer[3] would otherwise never equal the int constant.
                        case (byte) 0xC5:
                            stripType = buffer[4];
                            rstcb.onInsertStrip(STRIP_TYPE.getStripTypeByID(stripType));
                            // An insert starts a new temperature exchange: setting the flag makes
                            // the reply to the following get-temperature request be handled as the
                            // raw value.
                            isGetOrigTempValue = true;
                            // get orig temp value:
                            sendGetTemperCommand(mSerialManager);
                            sendGetVersionCommand(mSerialManager); // Every time, Get version...
                            break;
                        case (byte) 0xC6:
                            rstcb.onGetBoold();
                            break;
                        case (byte) 0xC7:
                            rstcb.onTestCountDown(buffer[4]);
                            break;
                        case (byte) 0xC8:
                            // The result has ten bits: the low two bits of byte 5 form the high
                            // part and byte 6 the low part. Bytes 0x01, 0x2C give 300, and the
                            // range is 0 to 1023.
                            int rst = buffer[5] & 0x03;
                            rst <<= 8;
                            rst += buffer[6] & 0xff;
                            // The type is masked to its unsigned value. stripCode and testTemp
                            // hold whatever the last 0x63 frame and the last calibrated 0x68 frame
                            // set, or 0 if none has arrived.
                            rstcb.onGetResult(rst, (stripType & 0xff), stripCode, testTemp);
                            break;
                        case (byte) 0xC9:
                            rstcb.onStripOutOrSleep();
                            break;
                        case (byte) 0xCA:
                            rstcb.onError();
                            break;
                        case (byte) 0x63: {
                            // The strip code is big-endian in bytes 4 and 5, so 0x01, 0x2C gives
                            // 300; it is kept for the next result frame.
                            int code = buffer[4] & 0xff;
                            code <<= 8;
                            code += buffer[5] & 0xff;
                            stripCode = code;
                            Log.d(TAG, "Get stripCode :" + stripCode + " !!!!!!");
                            rstcb.onGetStripCode(code);
                        }
                        break;

                        case (byte) 0x68: {
                            // The temperature is a big-endian count of tenths of a degree, so
                            // bytes 0x00, 0xFD give 25.3.
                            int temp = buffer[4] & 0xff;
                            temp <<= 8;
                            temp += buffer[5] & 0xff;

                            // The first reading after an insert is converted through the
                            // calibration service and written back to the MCU, then the flag
                            // clears so that later 0x68 frames are stored and reported instead.
                            if (isGetOrigTempValue) {
                                // 只获取原始值，不上报!
                                float tempFloat = ((float) temp) / 10;
                                Log.d(TAG, "Get orig Temper :" + tempFloat + " !!!!!!");
                                // Need ask service some values...
                                sendSetTemperClibCommand(mSerialManager, getTemperClibValue(tempFloat));
                                isGetOrigTempValue = false;
                            } else {
                                // save and report the clib tempValue...
                                testTemp = ((float) temp) / 10;
                                Log.d(TAG, "Get clib Temper :" + testTemp + " !!!!!!");
                                rstcb.onGetTemper(testTemp);
                            }
                        }
                        break;
                        case (byte) 0x6F: {
                            /**
                             * response: the support codes...
                             */
                            Log.d(TAG, "Get support :" + byteBufferToHexString(buffer));
                            // need count the buffer len
                            int LenOfCode = (buffer[2] & 0xfc);
                            LenOfCode = Math.min(LenOfCode, mSupportStripCodes.length);
                            LenOfCode = Math.min(LenOfCode, Math.min(size, buffer.length) - 4);
                            for (int i = 0; i < LenOfCode; i++) {
                                // Slots past the copied count keep their earlier contents; after
                                // startGetSupportStripsCodeEx they are 0xFF, so the string
                                // conversion stops there.
                                mSupportStripCodes[i] = buffer[i + 4];
                            }
                            saveSupprtStripCodes(SupportStripCodesToString());
                            rstcb.onGetSupportStripCodesFinished();
                        }
                        break;
                        case (byte) 0x5B: {
                            // One step of the address scan: byte 5 is the address just read and
                            // byte 6 its value. Storing it and then calling getSupportStripsCode
                            // requests the next address or ends the scan.
                            setSupportStripCodes(buffer[5], buffer[6]);
                            Log.d(TAG, "Get support :" + buffer[5] + " / 0x" + byteToHexString(buffer[5]) + "="
                                    + byteToHexString(buffer[6]) + " !!!!!!");
                            getSupportStripsCode();
                        }
                        break;
                        case 0x70: {//get version...
                            // The version bytes are the version number, year, month and day;
                            // setValue also saves them to preferences.
                            int v = buffer[4]&0xff;
                            int y = buffer[5]&0xff;
                            int m = buffer[6]&0xff;
                            int d = buffer[7]&0xff;
                            mVersion.setValue(v, y, m, d);
                            Log.d(TAG, " Get Version:" + mVersion.toString() + "!");
                        }
                        break;
                        default:
                            Log.e(TAG, " Get unknow command:" + cmdId + " !!!!!!");
                            break;
                    }
            }

        }

    };

    /**
     * Formats one byte as two lowercase hex digits, padding values below 0x10 with a leading zero,
     * so 0x05 gives 05.
     */
    private static String byteToHexString(byte v) {
        int t = v & 0xff;
        String r = Integer.toHexString(t);
        if (r.length() < 2) {
            r = "0" + r;
        }
        return r;
    }

    private void saveSupprtStripCodes(String codes) {
        Log.d(TAG, "saveSupprtStripCodes:" + codes);
        // Uses the same gluc preferences file as the version; commit writes to storage before
        // returning.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("gluc", Context.MODE_PRIVATE).edit();
        editor.putString("supStripCodes", codes);
        editor.commit();
    }

    /**
     * Sends the three bytes AA 55 00: the frame has no opcode or checksum, and index 2 keeps its
     * default 0.
     */
    public static void sendAckCommand(SerialManager serialManager) {
        byte[] tempData = new byte[3];
        tempData[0] = (byte) 0xAA;
        tempData[1] = (byte) 0x55;// ack
        int length = tempData.length;
        // The frame is copied into a 50-byte buffer, and the frame length, not the buffer
        // capacity, is passed to send.
        ByteBuffer buffer = ByteBuffer.allocate(50);
        try {
            Log.i(TAG, "sendAckCommand:" + byteBufferToHexString(tempData, length));
            serialManager.send(buffer.put(tempData), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // get version
    public static void sendGetVersionCommand(SerialManager serialManager) {
        // Zero-payload frames share one layout: AA 55, a length byte counting the opcode, data and
        // checksum bytes that follow it, the opcode, a zero data byte, and a checksum equal to the
        // opcode because the data adds nothing.
        byte[] tempData = new byte[6];
        tempData[0] = (byte) 0xAA;
        tempData[1] = (byte) 0x55;
        tempData[2] = 0x03;
        tempData[3] = (byte) 0x87;
        tempData[4] = 0x00;
        tempData[5] = (byte) 0x87;// check sum
        int length = tempData.length;
        ByteBuffer buffer = ByteBuffer.allocate(50);
        try {
            Log.i(TAG, "sendGetVersionCommand:" + byteBufferToHexString(tempData, length));
            serialManager.send(buffer.put(tempData), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain holder whose setValue saves every change through the static context, so both
     * constructors write to preferences.
     */
    public static class Version {
        public int version = 0;
        public int year = 0;
        public int mouth = 0;
        public int day = 0;

        public Version() {
        }

        public Version(int v, int y, int m, int d) {
            setValue(v, y, m, d);
        }

        public void setValue(int v, int y, int m, int d) {
            version = v;
            year = y;
            mouth = m;
            day = d;
            saveMcuVersion(this);
        }

        public String toString() {
            // The year is printed after a literal 20, followed by the month, the day and, after a
            // colon, the version number.
            return "20" + year + "-" + mouth + "-" + day + ":" + version;
        }
    }

    public static String getVersion() {
        return mVersion.toString();
    }

    private Version getMcuVersion() {
        // Missing keys default to 0, so until the first 0x70 frame has been saved every part reads
        // as 0.
        int v = mContext.getSharedPreferences("gluc", Context.MODE_PRIVATE).getInt("mcuV", 0);
        int y = mContext.getSharedPreferences("gluc", Context.MODE_PRIVATE).getInt("mcuY", 0);
        int m = mContext.getSharedPreferences("gluc", Context.MODE_PRIVATE).getInt("mcuM", 0);
        int d = mContext.getSharedPreferences("gluc", Context.MODE_PRIVATE).getInt("mcuD", 0);
        return new Version(v, y, m, d);
    }

    /**
     * Called from every setValue, including the one made while loading in getMcuVersion, so
     * loading also rewrites the same four keys.
     */
    private static void saveMcuVersion(Version v) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("gluc", Context.MODE_PRIVATE).edit();
        editor.putInt("mcuV", v.version);
        editor.putInt("mcuY", v.year);
        editor.putInt("mcuM", v.mouth);
        editor.putInt("mcuD", v.day);
        editor.commit();
    }

    // Get temper
    public static void sendGetTemperCommand(SerialManager serialManager) {
        // Opcode 0x5D with a zero payload; the listener treats the next 0x68 frame after an insert
        // as the raw reply.
        byte[] tempData = new byte[6];
        tempData[0] = (byte) 0xAA;
        tempData[1] = (byte) 0x55;
        tempData[2] = 0x03;
        tempData[3] = (byte) 0x5D;
        tempData[4] = 0x00;
        tempData[5] = (byte) 0x5D;// check sum
        int length = tempData.length;
        ByteBuffer buffer = ByteBuffer.allocate(50);
        try {
            Log.i(TAG, "sendGetTemperCommand:" + byteBufferToHexString(tempData, length));
            serialManager.send(buffer.put(tempData), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the CustService system service to map a raw temperature to a calibrated one. If the
     * remote call throws, t stays 0 and 0 is returned, which the caller then sends as 0.
     */
    public static float getTemperClibValue(float tempValue) {
        IBinder binder = ServiceManager.getService("CustService");
        ICustService cs = ICustService.Stub.asInterface(binder);
        double t = 0;
        try {
            t = cs.getCalibTemp(tempValue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getTemperClibValue:" + t);
        return (float) t;

    }

    public static void sendSetTemperClibCommand(SerialManager serialManager, float value) {
        // Values of zero or below are sent as 0; others become tenths truncated toward zero, so
        // 30.0 becomes 300.
        int clibVal = 0;
        if (value > 0)
            clibVal = (int) (value * 10);

        byte[] tempData = new byte[8];
        tempData[0] = (byte) 0xAA;
        tempData[1] = (byte) 0x55;
        tempData[2] = 0x05;
        tempData[3] = (byte) 0x88;
        tempData[7] = (byte) 0x56;

        // This value is sent low byte first at index 4. For 300 that gives 2C 01, and the checksum
        // 0x88+0x2C+0x01 = 0xB5 is stored as 00 B5, so the frame is AA 55 05 88 2C 01 00 B5.
        byte l = (byte) (clibVal & 0xff);
        byte h = (byte) (clibVal >> 8 & 0xff);
        int checksum = (tempData[3] & 0xff) + (l & 0xff) + (h & 0xff);
        byte ll = (byte) (checksum & 0xff);
        byte hh = (byte) (checksum >> 8 & 0xff);
        tempData[4] = l; // value
        tempData[5] = h;
        tempData[6] = hh; // check sum
        tempData[7] = ll;
        int length = tempData.length;
        ByteBuffer buffer = ByteBuffer.allocate(50);
        try {
            Log.i(TAG, "sendSetStripCodeCommand:" + byteBufferToHexString(tempData, length));
            serialManager.send(buffer.put(tempData), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // get strip code
    public static void sendGetStripCodeCommand(SerialManager serialManager) {
        // Opcode 0x56 with a zero two-byte value: indices 4 to 6 stay 0 and the last byte is the
        // opcode, the same checksum the setter computes for value 0.
        byte[] tempData = new byte[8];
        tempData[0] = (byte) 0xAA;
        tempData[1] = (byte) 0x55;
        tempData[2] = 0x05;
        tempData[3] = (byte) 0x56;
        tempData[7] = (byte) 0x56;
        int length = tempData.length;
        ByteBuffer buffer = ByteBuffer.allocate(50);
        try {
            Log.i(TAG, "sendGetStripCodeCommand:" + byteBufferToHexString(tempData, length));
            serialManager.send(buffer.put(tempData), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires startReceiveData to have run first, since it sends through mSerialManager.
     */
    public void sendSetStripCodeCommand(int value) {
        byte[] tempData = new byte[8];
        tempData[0] = (byte) 0xAA;
        tempData[1] = (byte) 0x55;
        tempData[2] = 0x05;
        tempData[3] = (byte) 0x56;
        tempData[7] = (byte) 0x56;

        // The value is sent big-endian. For 300 that gives 01 2C, and the checksum 0x56+0x01+0x2C
        // = 0x83 is split into 00 83, so the frame is AA 55 05 56 01 2C 00 83. Bits above 16 are
        // dropped from the value, but the checksum sum can still carry into its high byte.
        byte l = (byte) (value & 0xff);
        byte h = (byte) (value >> 8 & 0xff);
        int checksum = (tempData[3] & 0xff) + (l & 0xff) + (h & 0xff);
        byte ll = (byte) (checksum & 0xff);
        byte hh = (byte) (checksum >> 8 & 0xff);
        tempData[4] = h; // value
        tempData[5] = l;
        tempData[6] = hh; // check sum
        tempData[7] = ll;
        int length = tempData.length;
        ByteBuffer buffer = ByteBuffer.allocate(50);
        try {
            Log.i(TAG, "sendSetStripCodeCommand:" + byteBufferToHexString(tempData, length));
            mSerialManager.send(buffer.put(tempData), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base addresses for the scan: the high byte of code n is read from 0x55+n and its low byte
     * from 0x45+n.
     */
    private final byte mSupportStripsLowAddrStart = 0x45; // 'E'
    private final byte mSupportStripsHighAddrStart = 0x55;// 'U'
    /**
     * The scan stops after 16 address pairs, which fills the 32-byte store.
     */
    private final byte mSupportStripsMax = 16;
    /**
     * The next pair index, whether a zero pair ended the scan, and whether the next request is for
     * a high address; the last flag is not reset by startGetSupportStripsCodeEx.
     */
    private byte mCurGetSupportStripsIndex = 0;
    private boolean mCurGetSupportStripsFinished = false;
    private boolean mCurGetSupportStripsHightAddr = true;
    // last, mSupportStripCodes store the data
    private byte[] mSupportStripCodes = new byte[32]; // max support 16 codes

    // get support strip codes
    public static void sendGetSupportStripsCodeCommand(SerialManager serialManager) {
        // Requests the whole list at once with opcode 0x86; the listener stores the reply from its
        // 0x6F branch.
        byte[] tempData = new byte[6];
        tempData[0] = (byte) 0xAA;
        tempData[1] = (byte) 0x55;
        tempData[2] = 0x03;
        tempData[3] = (byte) 0x86;
        tempData[4] = 0x00;
        tempData[5] = (byte) 0x86;// check sum
        int length = tempData.length;
        ByteBuffer buffer = ByteBuffer.allocate(50);
        try {
            Log.i(TAG, "sendGetSupportStripsCodeCommand:" + byteBufferToHexString(tempData, length));
            serialManager.send(buffer.put(tempData), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the scan index and finish flag and fills the store with 0xFF so that unfilled slots
     * read as the end marker, then sends the whole-list request.
     */
    public void startGetSupportStripsCodeEx() {
        mCurGetSupportStripsIndex = 0;
        mCurGetSupportStripsFinished = false;
        intSupportStripCodes();
        sendGetSupportStripsCodeCommand(mSerialManager);
    }

    public static void sendGetSupportStripsCodeCommand(SerialManager serialManager, byte StartAddr) {
        // The address goes in the low byte; addresses 0x45 to 0x64 are positive, so the high byte
        // is 0. Address 0x55 gives the checksum 0xA5+0x55 = 0xFA and the frame AA 55 05 A5 00 55
        // 00 FA.
        int value = StartAddr + 0;
        byte[] tempData = new byte[8];
        tempData[0] = (byte) 0xAA;
        tempData[1] = (byte) 0x55;
        tempData[2] = 0x05;
        tempData[3] = (byte) 0xA5;
        tempData[7] = (byte) 0x56;

        byte l = (byte) (value & 0xff);
        byte h = (byte) (value >> 8 & 0xff);
        int checksum = (tempData[3] & 0xff) + (l & 0xff) + (h & 0xff);
        byte ll = (byte) (checksum & 0xff);
        byte hh = (byte) (checksum >> 8 & 0xff);
        tempData[4] = h; // value
        tempData[5] = l;
        tempData[6] = hh; // check sum
        tempData[7] = ll;
        int length = tempData.length;
        ByteBuffer buffer = ByteBuffer.allocate(50);
        try {
            Log.i(TAG, "sendGetSupportStripsCodeCommand:" + byteBufferToHexString(tempData, length));
            serialManager.send(buffer.put(tempData), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendGetSupportStripsCodeCommand(byte StartAddr) {
        sendGetSupportStripsCodeCommand(mSerialManager, StartAddr);
    }

    private void intSupportStripCodes() {
        for (int i = 0; i < mSupportStripCodes.length; i++) {
            mSupportStripCodes[i] = (byte) 0xff;
        }
    }

    /**
     * Uppercase hex with no separators over the whole array, regardless of how many bytes were
     * received.
     */
    private static String byteBufferToHexString(byte[] buffer) {
        StringBuilder mBuilder = new StringBuilder();
        int startIndex = 0;
        for (int i = startIndex; i < buffer.length; i++) {
            int v = buffer[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                mBuilder.append(0);
            }
            mBuilder.append(hv);

        }
        return mBuilder.toString().toUpperCase();
    }

    /**
     * Formats every byte of the array with a trailing space; the length argument only appears as a
     * label, so the log covers the whole array, not just the first length bytes.
     */
    private static String byteBufferToHexString(byte[] buffer, int length) {
        StringBuilder mBuilder = new StringBuilder();
        int startIndex = 0;
        for (int i = startIndex; i < buffer.length; i++) {
            int v = buffer[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                mBuilder.append(0);
            }
            mBuilder.append(hv);
            mBuilder.append(" ");

        }
        return "len:" + length + " [ " + mBuilder.toString() + " ] ";
    }

    private void setSupportStripCodes(byte StartAddr, byte codes) {
        // Signed comparison: addresses from 0x55 up are high bytes stored at even index
        // 2*(addr-0x55), so 0x57 lands at 4; addresses past 0x64 fall outside the array and are
        // only logged.
        if (StartAddr >= mSupportStripsHighAddrStart) {
            int index = 2 * (StartAddr - mSupportStripsHighAddrStart);
            if (index < mSupportStripCodes.length) {
                mSupportStripCodes[index] = codes;
            } else {
                Log.e(TAG, "get support strip addr high error! addrHigh is " + StartAddr);
            }
        } else if (StartAddr >= mSupportStripsLowAddrStart) {
            int index = 2 * (StartAddr - mSupportStripsLowAddrStart) + 1;
            mSupportStripCodes[index] = codes;
            if ((codes == 0) && (mSupportStripCodes[index - 1] == 0)) {
                mCurGetSupportStripsFinished = true;
            }
        } else {
            // Addresses below 0x45, including negative byte values, are logged with a stack trace
            // and otherwise ignored.
            try {
                Log.e(TAG, "get support strip addr low error! addrLow is " + StartAddr);
                throw new Exception("get support strip addr low error! addrLow is " + StartAddr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the next scan request: the high address and then the low address for the same index,
     * advancing only after the low one, so index 2 sends 0x57 and then 0x47.
     */
    private void getSupportStripsCode() {

        // Ends after 16 pairs or once a zero pair was seen; the logged total is the index minus
        // one.
        if ((mCurGetSupportStripsIndex >= mSupportStripsMax) || (mCurGetSupportStripsFinished) == true) {
            Log.w(TAG, "getSupportStripsCode Finished! total :" + (mCurGetSupportStripsIndex - 1));
            mCurGetSupportStripsIndex = 0;
            mCurGetSupportStripsFinished = false;
            saveSupprtStripCodes(SupportStripCodesToString());
            // Reached only from the listener's 0x5B branch, which has already checked that a
            // callback is set.
            rstcb.onGetSupportStripCodesFinished();
        } else {
            if (mCurGetSupportStripsHightAddr) {
                sendGetSupportStripsCodeCommand((byte) (mSupportStripsHighAddrStart + mCurGetSupportStripsIndex));
                mCurGetSupportStripsHightAddr = false;
            } else {
                mCurGetSupportStripsHightAddr = true;
                sendGetSupportStripsCodeCommand((byte) (mSupportStripsLowAddrStart + mCurGetSupportStripsIndex));
                mCurGetSupportStripsIndex++;
            }
        }
    }

    /**
     * Builds a space-prefixed decimal list from big-endian pairs, stopping at the first 00 00 or
     * FF FF pair; the bytes 01 2C 00 65 FF FF give ' 300 101'.
     */
    private String SupportStripCodesToString() {
        String r = "";
        for (int i = 0; i < mSupportStripCodes.length; i = i + 2) {
            int bh = mSupportStripCodes[i] & 0xff;
            int bl = mSupportStripCodes[i + 1] & 0xff;
            if (((bh == 0) && (bl == 0)) || ((bh == 0xff) && (bl == 0xff))) {
                break;// end of the codes
            }
            int v = bh << 8;
            v += bl;
            r = r + " " + v;
        }
        Log.d(TAG, "SupportStripCodesToString :" + r);
        return r;
    }

    /**
     * Runs the whole-list request; the per-address scan is driven by 0x5B replies instead.
     */
    public void startGetSupportStripsCode() {
        startGetSupportStripsCodeEx();
    }

    /**
     * Maps the strip-type byte from an insert frame to a constant that carries string and image
     * resource IDs.
     */
    public enum STRIP_TYPE {

        NEW_STRIP((byte) 0x00, R.layout.abc_action_mode_bar, R.drawable.abc_btn_colored_material),
        SELF((byte) 0x10, R.layout.abc_action_mode_close_item_material, R.drawable.abc_btn_check_material),
        CHECK_RESISTOR((byte) 0x20, R.layout.abc_activity_chooser_view, R.drawable.abc_action_bar_item_background_material),
        TEST_RESISTOR((byte) 0x30, R.layout.abc_activity_chooser_view_list_item, R.drawable.abc_btn_check_to_on_mtrl_000),
        USED((byte) 0x40, R.layout.abc_alert_dialog_button_bar_material, R.drawable.abc_btn_borderless_material),
        UNKNOW((byte) 0x41, R.layout.abc_alert_dialog_material, R.drawable.abc_btn_check_to_on_mtrl_015),
        ;

        public byte ID;
        public int StringID;
        public int ImageID;

        private STRIP_TYPE(byte ID, int StringID, int ImageID) {
            this.ID = ID;
            this.StringID = StringID;
            this.ImageID = ImageID;
        }

        /**
         * Linear search over the constants; any byte without a match, as well as 0x41 itself,
         * yields UNKNOW.
         */
        static public STRIP_TYPE getStripTypeByID(byte id) {
            for (STRIP_TYPE c : STRIP_TYPE.values()) {
                if (c.ID == id) {
                    return c;
                }
            }
            return UNKNOW;
        }

        public String toString(Context ctx) {
            return "strip id:" + ID + " memo:" + ctx.getString(StringID);
        }
    }

    /**
     * Treats any MCU work broadcast whose action extra is not insertStrip, including a missing
     * extra, as strip removal or sleep.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ((rstcb == null)) {
                return;
            }

            if (intent.getAction()
                    .equals("kphone.intent.action.MCU_WORK_INT")) {
                String action = intent.getStringExtra("action");
                if (!"insertStrip".equals(action)) {
                    Log.i(TAG, "get brc strip out, call onStripOutOrSleep.");
                    rstcb.onStripOutOrSleep();
                }
            }
        }
    };

    /**
     * Must run before any instance send: it stores the serial system service in mSerialManager,
     * then registers the frame listener and the broadcast receiver.
     */
    public void startReceiveData() {
        mSerialManager = (SerialManager) mContext.getSystemService("serial");
        mSerialManager.registerDataListener(mSerialDataListener);
        installIntentFilter();

    }

    /**
     * Undoes startReceiveData. Called before it, mSerialManager is still null, and unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    public void stopReceiveData() {
        mSerialManager.unregisterDataListener(mSerialDataListener);
        mContext.unregisterReceiver(mReceiver);
    }

    private void installIntentFilter() {
        // Registered on the static context set by the most recently constructed instance; it stays
        // active until stopReceiveData.
        IntentFilter intentFilter = new IntentFilter("kphone.intent.action.MCU_WORK_INT");
        mContext.registerReceiver(mReceiver, intentFilter);
    }
}
