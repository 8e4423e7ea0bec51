/*
 * Runs one BLE glucose meter session. Once services are found it looks up the service and its
 * receive and send characteristics, turns on notifications for the receive one, and one second
 * later writes a fixed handshake frame. Each notification goes to receiveData. A frame whose
 * command byte is 0x03 is turned into a GlucoseData plus a one-decimal value string, and both are
 * handed to the callback through the update loop. Outgoing frames all go through sendData. The
 * static frame checks share one static field, queId, across every instance.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.text.format.Time;
import android.util.Log;

import com.velraria.comm.mylibrary.BleDevice;
import com.velraria.comm.mylibrary.BleDeviceConnect;
import com.velraria.comm.mylibrary.BleDeviceManager;
import com.velraria.comm.mylibrary.RNLog;
import com.velraria.comm.mylibrary.UpdateLoop;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.UUID;

/**
 * Bioland 血糖仪
 */

public class BleNativeBioLandGlucoseDevice extends BleNativeDevice {
    public final static String UUID_BTLE_SERVICE = "00001000-0000-1000-8000-00805f9b34fb";
    public final static String UUID_BTLE_RECEIVE = "00001002-0000-1000-8000-00805f9b34fb";
    public final static String UUID_BTLE_SEND = "00001001-0000-1000-8000-00805f9b34fb";
    private String TAG = "RN_BIOLAND_DEVICE";
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Set in onServicesDiscovered_mainThread and reused later by disableNotifications. Until
     * discovery succeeds it stays null.
     */
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattService deviceService;
    /**
     * Write target for every outgoing frame. Discovery sets it to write without response.
     */
    BluetoothGattCharacteristic spp_transCharacteristic;

    public final static byte CMD_HEAD = (byte) 0x5a;//指令头
    public final static byte CMD_CATEGORY_ZERO = (byte) 0x00;//指令类别
    public final static byte CMD_CATEGORY_ONE = (byte) 0X01;//指令类别
    public final static byte CMD_CATEGORY_TWO = (byte) 0X02;//指令类别
    public final static byte CMD_CATEGORY_THReE = (byte) 0X03;//指令类别
    public final static byte CMD_CATEGORY_FOUR = (byte) 0X04;//指令类别
    public final static byte CMD_CATEGORY_FIVE = (byte) 0X05;//指令类别
    public final static byte CMD_CATEGORY_SIX = (byte) 0X06;//指令类别

    /**
     * Reassigned on each getSystemdate call, so the array returned by one call is not reused by
     * the next.
     */
    private byte[] cmdData;
    public final static byte CMD_LENGTH_TEN = (byte) 0X0a;//指令长度
    public final static byte CMD_LENGTH_ELEVEN = (byte) 0X0b;//指令长度
    public final static byte CMD_LENGTH_TWELVE = (byte) 0X0C;//指令长度
    public final static byte CMD_LENGTH_THIRTEEN = (byte) 0X0D;//指令长度
    public final static byte CMD_LENGTHY_FOURTEEN = (byte) 0X0E;//指令长度
    public final static byte CMD_LENGTH_FIFTEEN = (byte) 0X0F;//指令长度
    public final static byte CMD_LENGTH_SIXTEEN = (byte) 0X10;//指令长度
    private Time time = null;
    private boolean mIsRcvResult = false;

    /**
     * Static, so every instance and every thread shares it. It starts at -1, which can never equal
     * an unsigned byte id from 0 to 255.
     */
    private static int queId = -1;
    BleDevice mDevice;
    BleDeviceManager mDeviceManager;
    BleNativeGlucoseDeviceCallback mDeviceCallback;
    Thread mThread;


    /**
     * Adds onResult, which receives the parsed reading and its one-decimal value string.
     * setNativeDeviceCallback casts any callback it is given to this type.
     */
    public interface BleNativeGlucoseDeviceCallback extends BleNativeDeviceCallback {
        public void onResult(BleDevice device, GlucoseData data, String result);
    }

    /**
     * The fields are nulled and cmdData is emptied before the device and manager are stored.
     * Characteristics stay null until discovery.
     */
    public BleNativeBioLandGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = null;
        mDeviceManager = null;
        notifyCharacteristic = null;
        deviceService = null;
        spp_transCharacteristic = null;
        cmdData = new byte[0];
        mThread = null;

        this.mDevice = device;
        this.mDeviceManager = deviceManager;
    }

    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }

    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }

    private boolean postNeeded() {
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        return loop.postNeeded();
    }

    private void post(Runnable runnable) {
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postIfNeeded(runnable);
    }

    private boolean postMainThreadNeeded() {
        UpdateLoop loop = mDeviceManager.getMainUpdateLoop();
        return loop.postNeeded();
    }

    private void postMainThread(Runnable runnable) {
        UpdateLoop loop = mDeviceManager.getMainUpdateLoop();
        loop.postIfNeeded(runnable);
    }

    @Override
    public synchronized void postDelay(Runnable action, long delayMillis) {
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postDelay(action, delayMillis);
    }

    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback nativeDeviceCallback) {
        // A callback that is not a BleNativeGlucoseDeviceCallback makes this cast throw
        // ClassCastException.
        this.mDeviceCallback = (BleNativeGlucoseDeviceCallback) nativeDeviceCallback;
    }

    @Override
    public void onServicesDiscovered_mainThread(final BluetoothGatt gatt, int status) {
        Log.d(TAG, "找到服务,开始处理");
        // Any other status aborts the connection.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Each lookup below stops at the first missing piece and reports it through uhOh, so
            // the handshake is only scheduled when the service and both characteristics exist.
            this.deviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
            if (deviceService == null) {
                mDeviceManager.uhOh(mDevice, "not get device server");
            } else {
                this.notifyCharacteristic = this.deviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
                if (notifyCharacteristic == null) {
                    mDeviceManager.uhOh(mDevice, "not get device Characteristic");
                } else {
                    spp_transCharacteristic = this.deviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND));
                    if (spp_transCharacteristic == null) {
                        mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                    } else {
                        spp_transCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        // When the update loop says posting is needed, the notification setup runs
                        // on it. Otherwise it runs on the current thread.
                        if (postNeeded())
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    enableNotification(gatt, true, notifyCharacteristic);
                                }
                            });
                        else
                            enableNotification(gatt, true, notifyCharacteristic);
                        // give the notification setup time before the handshake
                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                sendHandShake();
                            }
                        }, 1000);
                    }

                }
            }
        } else {
            mDeviceManager.uhOh(mDevice, "service status error:" + status);
        }
    }

    private void sendDataByte(byte Length, byte Sort) {
        // getSystemdate writes index 9, so Length must be at least 10 or that write is out of
        // bounds.
        byte[] arrSend = getSystemdate(CMD_HEAD, Length, Sort);
        Log.e(TAG, "535 开始发送");
        sendData(arrSend);
    }

    private void enableNotification(BluetoothGatt gatt, boolean enable, BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            Log.e(TAG, "gatt 为空");
            return;
        }
        boolean success = gatt.setCharacteristicNotification(characteristic, enable);
        if (!success) {
            Log.e(TAG, "设置Gatt失败");
            mDeviceManager.uhOh(mDevice, "set gatt notify error");
            return;
        }
        // This is the standard client characteristic configuration descriptor. If it is absent,
        // the method only logs and skips the descriptor write.
        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        if (clientConfig == null) {
            Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
        } else {
            try {
                // The value is replaced at once by the enable or disable value below. Here it only
                // serves as a step whose exception is reported as "null exception".
                clientConfig.setValue(new byte[]{0x00, 0x01});
            } catch (Exception error) {
                mDeviceManager.uhOh(mDevice, "null exception");
                return;
            }
            if (enable) {
                Log.i(TAG, "enable notification");
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                Log.i(TAG, "disable notification");
                clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            // A false return means the descriptor write could not be started, and it is reported
            // as a connection problem.
            if (!gatt.writeDescriptor(clientConfig)) {
                Log.e(TAG, "write descriptor error");
                mDeviceManager.uhOh(mDevice, "write descriptor error");
            }
        }
    }

    private void sendData(byte[] cmdData) {
        if (cmdData == null || cmdData.length <= 0) return;
        // Frames of 21 bytes or more are dropped without a log. So are frames sent while the
        // connection has no gatt.
        if (cmdData.length < 21) {
            BluetoothGatt gatt = this.mDevice.getDeviceConnect().getGatt();
            if (gatt == null)
                return;
            if (spp_transCharacteristic.setValue(cmdData)) {
                if (gatt.writeCharacteristic(spp_transCharacteristic)) {
                    RNLog.d(TAG, "send data OK");
                } else {
                    RNLog.d(TAG, "数据长度不在指定范围内");
                }
            } else {
                RNLog.d(TAG, "数据长度不在指定范围内");
            }

        }
    }

    @Override
    public void receiveData(BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        RNLog.d(TAG, "rev:" + Bytes2HexString(data, 0, data.length));
        // Byte 2 holds the command. Only 0x03 is handled and every other value is ignored.
        int command = data[2] & 0xff;
        switch (command) {
            case 0x03:
                // getShort reads bytes 9 and 10 low byte first. For example 0x6C, 0x00 gives 108,
                // which becomes "6.0".
                String result = swithXueTang("" + getShort(data, 9));
                RNLog.d(TAG, "result" + result);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // data2Glucose runs inside the posted task, so parsing happens wherever
                        // the update loop runs it.
                        mDeviceCallback.onResult(mDevice, data2Glucose(data), result);
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * @param cmdData
     * @return 指令完整
     */
    public static boolean checkedCommandIntegrity(byte[] cmdData) {
        int cmdLenght = 7;
        // The conditions short-circuit, so checkedRepeatCommand, and with it the update of queId,
        // runs only for frames that pass the length, header and CRC checks.
        if (cmdData.length < cmdLenght || cmdData[0] != 0x40
                || cmdData[3] != cmdData.length - 6
                || !checkedCommandCRC(cmdData)
                || checkedRepeatCommand(cmdData)) {
            return false;
        }
        return true;
    }

    public static boolean checkedCommandCRC(byte[] cmdData) {
        // The CRC covers bytes 4 to 13 and is compared with bytes 14 (low) and 15 (high). For
        // example 0x34 and 0x12 give 0x1234, so the frame needs at least 16 bytes.
        byte[] tempData = new byte[10];
        System.arraycopy(cmdData, 4, tempData, 0, tempData.length);
        int crc = BleDeviceCRC.calcCrc16(tempData, 0, tempData.length, 0xFFFF);
        long high = (0x00ff & cmdData[15]) * 256L;
        long low = (0x00ff & cmdData[14]);
        return ((high + low) == crc);
    }

    /**
     * 判断此包数据是否重复
     *
     * @param cmdData
     */
    public static boolean checkedRepeatCommand(byte[] cmdData) {
        boolean repeat = true;
        // The id byte is read unsigned. A new id is stored in queId, so only consecutive frames
        // with the same id count as repeats. For example ids 5, 5, 6 give false, true, false.
        int curId = cmdData[2] & 0xFF;
        if (curId == queId) {
            repeat = true;
        } else {
            repeat = false;
            queId = curId;
        }
        return repeat;
    }

    public GlucoseData data2Glucose(byte[] data) {
        GlucoseData gl = new GlucoseData();
        // The year byte is an offset from 2000. Byte 6 is skipped between day and hour.
        int year = (data[3] & 0xff) + 2000;
        int month = (data[4] & 0xff);
        int day = (data[5] & 0xff);
        int hour = (data[7] & 0xff);
        int minute = (data[8] & 0xff);
        // The value is little-endian and unsigned. For example 0x2C, 0x01 gives 44 + 256 = 300.
        // getShort, by contrast, is signed.
        int value = (data[9] & 0xff) + (data[10] & 0xff) * 256;
        gl.setYear(year);
        gl.setMonth(month);
        gl.setDay(day);
        gl.setHour(hour);
        gl.setMinute(minute);
        gl.setGlucose(value);
        return gl;
    }

    @Override
    public String getDeviceDisplayName() {
        return "爱奥乐测试仪";
    }

    @Override
    public boolean disableNotifications() {
        // Returns true only when the disable descriptor write was started. A missing connection,
        // gatt, characteristic or descriptor, or a failed notification change, leaves it false.
        boolean success = false;
        BleDeviceConnect connect = mDevice.getDeviceConnect();

        if (connect != null) {
            BluetoothGatt gatt = connect.getGatt();
            if (gatt == null)
                return false;
            if (notifyCharacteristic == null)
                return false;
            if (gatt.setCharacteristicNotification(notifyCharacteristic, false)) {
                BluetoothGattDescriptor clientConfig = notifyCharacteristic
                        .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                if (clientConfig != null) {
                    Log.i(TAG, "disable notification");
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    success = gatt.writeDescriptor(clientConfig);
                }
            }
        }
        return success;
    }

    private void sendHandShake() {
        // A fixed 10-byte frame. Its first two bytes match CMD_HEAD and CMD_LENGTH_TEN.
        byte[] arrSend = new byte[10];
        arrSend[0] = (byte) 0x5a;
        arrSend[1] = (byte) 0x0a;
        arrSend[2] = (byte) 0x00;
        arrSend[3] = (byte) 0x11;
        arrSend[4] = (byte) 0x0c;
        arrSend[5] = (byte) 0x0d;
        arrSend[6] = (byte) 0x0f;
        arrSend[7] = (byte) 0x0e;
        arrSend[8] = (byte) 0x26;
        arrSend[9] = (byte) 0xd3;

        sendData(arrSend);
    }

    public byte[] getSystemdate(byte head, byte length, byte category) {
        time = new Time();
        time.setToNow();
        byte verifyData = 0;
        cmdData = new byte[length];
        cmdData[0] = head;
        cmdData[1] = length;
        cmdData[2] = category;
        // Bytes 3 to 8 hold the current local time. Time.month counts from 0, so 1 is added.
        cmdData[3] = (byte) (time.year - 2000);
        cmdData[4] = (byte) (time.month + 1);
        cmdData[5] = (byte) (time.monthDay);
        cmdData[6] = (byte) (time.hour);
        cmdData[7] = (byte) (time.minute);
        cmdData[8] = (byte) (time.second);

        // index 9 is still 0 while this loop runs, so the checksum is the byte sum of indexes 0 to
        // 8 plus 2, wrapping at 256. For example a sum of 0x1FE gives 0xFE + 2, which wraps to
        // 0x00.
        for (int i = 0; i < cmdData.length; i++) {
            verifyData += cmdData[i];
        }

        cmdData[9] = (byte) (verifyData + 2);

        return cmdData;
    }


    public static short getShort(byte[] b, int index) {
        // The high byte keeps its sign and the low byte is masked. For example 0xFF, 0x80 gives
        // -32513.
        return (short) (b[index + 1] << 8 | b[index + 0] & 0xff);
    }

    public String swithXueTang(String mgdl) {
        // Divides by 18 and rounds half up to exactly one decimal. For example "100" gives 5.555…,
        // shown as "5.6". The output follows the default locale, including its decimal separator.
        double finalValue = Double.parseDouble(mgdl) / 18;
        NumberFormat format = NumberFormat.getInstance();
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);
        //获取四舍五入后的结果
        return format.format(finalValue);
    }

    private void getResult() {
        // Each pass sends a 10-byte category-3 time-stamped request and then sleeps 500 ms. It
        // keeps going until the connection's gatt becomes null, and an interrupt only prints the
        // stack trace and continues.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mDevice.getDeviceConnect().getGatt() != null) {
                    RNLog.d(TAG, "request result");
                    sendDataByte(CMD_LENGTH_TEN, CMD_CATEGORY_THReE);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException error) {
                        error.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }
}
