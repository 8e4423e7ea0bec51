/*
 * Drives a blood-pressure device over Bluetooth LE. After service discovery it finds one service
 * with a receive and a send characteristic and turns on notifications for the receive one. It then
 * checks each notified packet and passes it to the registered callback on the main update loop.
 * Outgoing commands go through sendData, which writes one packet of up to 20 bytes. Longer
 * payloads go through sendBigData, which cuts them into 20-byte pieces spaced 100 ms apart. GATT
 * setup, sending and packet handling all hold the instance lock, and failures are reported through
 * the device manager's uhOh.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.velraria.comm.mylibrary.BleDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback;
import com.velraria.comm.mylibrary.BleDeviceConnect;
import com.velraria.comm.mylibrary.BleDeviceManager;
import com.velraria.comm.mylibrary.RNLog;
import com.velraria.comm.mylibrary.UpdateLoop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleNativeYASEEBPDevice extends BleNativeDevice {

    public static final String UUID_BTLE_SERVICE = "";
    public static final String UUID_BTLE_RECEIVE = "";
    public static final String UUID_BTLE_SEND = "";
    public static final String UUID_BTLE_SETTING_CODE = "";


    private String TAG = "";
    private String CLIENT_CHARACTERISTIC_CONFIG = "";

    /**
     * bp device
     */
    BleDevice mDevice = null;

    BleDeviceManager mDeviceManager = null;

    boolean mIsReceivedState = false;
    boolean mIsAllowSendBattery = false;

    /**
     * Holds the last packet that passed the length check in handlerReceivedData. A notification
     * equal byte for byte to it is ignored, so a repeated packet is reported once. It starts
     * empty, so no packet of 4 or more bytes can match it at first.
     */
    byte[] lastData = new byte[0];

    // the BPDeviceCallback
    BleNativeRBPDeviceCallback mDeviceCallback = null;

    // device notify characteristic
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    /**
     * Set in onServicesDiscovered_mainThread. The service, the receive characteristic and the send
     * characteristic must all be found before notifications are enabled, and sendData uses
     * mGattCharacteristicTrans with no null check.
     */
    BluetoothGattService mDeviceService = null;
    BluetoothGattCharacteristic mGattCharacteristicTrans = null;
    BluetoothGattCharacteristic mGattCharacteristicSettingCode = null;

    /**
     * Chunk size used by sendBigData. sendData keeps its own fixed limit of 20 bytes whatever this
     * holds.
     */
    private int BLEPacketSize = 20;

    public BleNativeYASEEBPDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    @Override
    public String getNotifyCharacteristicUUID() {
        return "";
    }

    @Override
    public String getDeviceServiceUUID() {
        return "";
    }

    /**
     * Asks the manager's worker update loop whether the caller must post the work rather than run
     * it directly; post hands the runnable to that same loop.
     */
    private synchronized boolean postNeeded()
    {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private synchronized void post(Runnable runnable)
    {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    private boolean postMainThreadNeeded()
    {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    /**
     * Every callback made from handlerReceivedData goes through here, so listeners are invoked
     * from the main update loop.
     */
    private synchronized void postMainThread(Runnable runnable)
    {
        UpdateLoop updateLoop = mDeviceManager.getMainUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback) {
        // Casts without a check, so any callback that is not a BleNativeRBPDeviceCallback throws
        // ClassCastException here.
        mDeviceCallback = (BleNativeRBPDeviceCallback)deviceCallback;
    }

    @Override
    public void onServicesDiscovered_mainThread(BluetoothGatt gatt, int status) {
        // Looks up the service, then the receive and then the send characteristic. The first one
        // missing is reported with uhOh and the method returns, so notifications are never
        // enabled.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
            if (mDeviceService == null) {
                mDeviceManager.uhOh(mDevice, "not get device server");
                return;
            }

            mNotifyCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
            if (mNotifyCharacteristic == null) {
                mDeviceManager.uhOh(mDevice, "not get device Characteristic");
                return;
            }

            mGattCharacteristicTrans = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND));
            if (mGattCharacteristicTrans == null) {
                mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                return;
            }
            // The default write type asks the peripheral for a write response.
            mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            // Notification setup runs on the worker update loop when the caller is not already
            // there. Either way, it only runs after all three lookups succeeded.
            if (postNeeded()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        enableNotification(gatt, true, mNotifyCharacteristic);
                    }
                });
            } else {
                enableNotification(gatt, true, mNotifyCharacteristic);
            }
        } else {
            mDeviceManager.uhOh(mDevice, "service status error:"+status);
        }
    }


    /**
     * Enable or disable notification for the given characteristic
     */
    private void enableNotification(BluetoothGatt gatt, boolean isEnableNotify, BluetoothGattCharacteristic gattCharacteristic) {
        // The whole enable sequence holds the instance lock, so it cannot interleave with sendData
        // or packet handling on the same object.
        synchronized (this) {
            if (gatt == null) {
                Log.e(TAG, "");
            } else {
                // Enable notifications for this characteristic locally
                if (!gatt.setCharacteristicNotification(gattCharacteristic, isEnableNotify)) {
                    // If local registration fails, uhOh is reported and the descriptor is not
                    // written.
                    Log.e(TAG, "");
                    mDeviceManager.uhOh(mDevice, "set gatt notify error");
                } else {
                    // write the description value of characteristic to system
                    BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    if (descriptor == null) {
                        // A missing client configuration descriptor is only logged. Local
                        // notification stays on, but nothing is written to the peripheral.
                        Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
                    } else {
                        // The two-byte value set here is replaced below before the write. The
                        // catch only covers setValue: on failure it reports uhOh and returns
                        // without writing.
                        try {
                            byte[] value = new byte[2];
                            value[0] = 0;
                            value[1] = 0x01;
                            descriptor.setValue(value);
                        } catch (Exception e) {
                            mDeviceManager.uhOh(mDevice, "null exception");
                            return;
                        }

                        if (isEnableNotify) {
                            Log.i(TAG, "enable notification");
                            // set value to descriptor
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            Log.i(TAG, "disable notification");
                            // set value to descriptor
                            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        // A false return means the write request was not started. The result of an
                        // accepted write arrives later through the GATT callback.
                        if (!gatt.writeDescriptor(descriptor)) {
                            Log.e(TAG, "write descriptor error");
                            mDeviceManager.uhOh(mDevice, "write descriptor error");
                        }
                    }
                }
            }
        }
    }


    @Override
    public synchronized void receiveData(BluetoothGattCharacteristic characteristic) {
        // The latest notified value is logged as hex and then parsed under the same lock.
        byte[] data = characteristic.getValue();
        RNLog.d(TAG, "received data:" + Bytes2HexString(data, 0, data.length));
        handlerReceivedData(data);
    }

    /**
     * 发送数据
     * @param data 数据
     */
    private synchronized void sendData(byte[] data) {
        // Without a GATT connection the data is silently dropped.
        BluetoothGatt gatt = mDevice.getDeviceConnect().getGatt();
        if (gatt != null) {
            // Only payloads of 1 to 20 bytes are written. Null, empty or longer arrays are logged
            // and dropped, so longer payloads must go through sendBigData.
            if(data != null && data.length > 0 && data.length < 21) {
                // A false from setValue or writeCharacteristic is only logged, with no retry and
                // no uhOh.
                if(mGattCharacteristicTrans.setValue(data)
                        && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans)) {
                    Log.i(TAG, "send data OK");
                }else{
                    Log.i(TAG, "");
                }
            }else {
                Log.i(TAG, "数据长度不在指定范围内");
            }
        }
    }


    /**
     * Runs on the caller's thread and keeps the lock while sleeping, so other synchronized calls
     * on this device wait for the whole transfer. data must not be null.
     */
    public synchronized void sendBigData(byte[] data) {

        // 计算这个数据需要多少个小包才能传送过去
        int nNum = data.length / BLEPacketSize + ((data.length % BLEPacketSize > 0) ? 1 : 0);
        // nNum is the length divided by BLEPacketSize, rounded up: 45 bytes give 2 full chunks
        // plus 1 partial, so 3. An exact 40 bytes give 2, and an empty array gives 0 and sends
        // nothing.
        RNLog.d(TAG, "data length:" + data.length);
        RNLog.d(TAG, "big data length:" + nNum);

        for (int i = 0; i < nNum; i++) {
            // Every chunk is BLEPacketSize long except the last, which takes the rest. For 45
            // bytes, chunk 2 starts at 40 and has 45 - 40 = 5 bytes.
            int nPacketSize = BLEPacketSize * i + BLEPacketSize < data.length ? BLEPacketSize : data.length - BLEPacketSize * i;
            RNLog.d(TAG, "data length:" + nPacketSize);
            // Passes the start and end offsets of chunk i, so the pieces follow each other with no
            // gap or overlap.
            byte[] sendBytes = ByteUtil.getByteArr(data, BLEPacketSize * i, BLEPacketSize * i + nPacketSize);
            RNLog.d(TAG, "send data:" + Bytes2HexString(sendBytes, 0, sendBytes.length));
            sendData(sendBytes);
            try {
                // Spaces the chunks 100 ms apart. An interrupt is logged and the loop goes on with
                // the next chunk; the thread's interrupt flag stays cleared.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                RNLog.d(TAG, "error:" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送设置代码
     */
    private synchronized void sendSettingCode() {
        if(mDevice == null) {
            mDeviceManager.uhOh(mDevice, "error");
            return;
        }

        byte[] data = {};
        Log.i(TAG, ""+data.length);
        // Same 1 to 20 byte rule as sendData, but the bytes go to the setting-code characteristic.
        if(data != null && data.length > 0 && data.length < 21) {
            if(mGattCharacteristicSettingCode.setValue(data)
                    && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicSettingCode)) {
                Log.i(TAG, "send data OK");
            }else {
                Log.i(TAG, "数据长度不在指定范围内");
            }
        }
    }

    /**
     * 发送连接状态
     */
    private synchronized void sendStatusConnected() {
        // Each command method builds its fixed command bytes and hands them to sendData. Each one
        // therefore needs an open GATT connection and is bound by the 1 to 20 byte rule.
        byte[] data = {};
        sendData(data);
    }

    /**
     * 发送开始测量
     */
    public synchronized void sendStartTest() {
        byte[] data = {};
        sendData(data);
    }

    /**
     * 发送停止测量
     */
    public synchronized void sendStopTest() {
        Log.i(TAG, "发送停止测量");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 获取电池电量值
     */
    public synchronized void sendGetBatteryValue() {
        Log.i(TAG, "");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 获取设备ID
     */
    public synchronized void sendGetDeviceID() {
        Log.i(TAG, "获取DeviceID");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 发送设备关机
     */
    public synchronized void sendPowerOffDevice() {
        Log.i(TAG, "要求设备关机");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 设置deviceID
     */
    public synchronized void sendSetDeviceID() {
        Log.i(TAG, "设置DeviceID");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 查看设置代码
     */
    public synchronized void searchSettingCode() {
        Log.i(TAG, "");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 设置设备日期
     */
    public synchronized void sendSetDeviceDate() {
        Log.i(TAG, "");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 设置设备时间
     */
    public synchronized void sendSetDeviceTime() {
        Log.i(TAG, "");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 获取历史数据
     */
    public synchronized void sendGetHistory() {
        Log.i(TAG, "");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 告知设备TURN OFF BT
     */
    public synchronized void sendTurnOffBT() {
        Log.i(TAG, "");
        byte[] data = {};
        sendData(data);
    }

    /**
     * 发送动态血压设置量
     */
    public synchronized void sendSetDyBP() {
        Log.i(TAG, "");
        byte[] bytes = {};

        // The checksum is taken over the payload before anything is appended, so the device gets
        // the payload followed by one sum byte.
        byte checkData = (byte)this.countVerify(bytes);
        // Only logs the sum of the first 20 bytes; it has no effect on what is sent.
        RNLog.d(TAG, ""+this.countVerify(ByteUtil.getByteArr(bytes, 0, 20)));


        byte[] checkBytes = {checkData};
        // The sum byte goes last, so after sendBigData splits the array it travels in the final
        // chunk.
        bytes = concat(bytes, checkBytes);

        sendBigData(bytes);

    }

    /**
     * Adds the bytes as unsigned values and keeps the low 8 bits. For example, {0xFF, 0x02} gives
     * 255 + 2 = 257, and 257 % 256 = 1. Because each term is 0 to 255, the sum never goes
     * negative.
     */
    private int countVerify(byte[] bytes) {
        int nCheckData = 0;
        for(byte data:bytes) {
            nCheckData = nCheckData + ( data & 0xff);
        }
        nCheckData = nCheckData % 256;

        return nCheckData;
    }
    public static byte[] concat(byte[] first, byte[] second) {
        // Copies first into an array sized for both arrays, then copies second after it. Neither
        // input is changed, and a null input throws.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    @Override
    public synchronized void postDelay(Runnable runnable, long delay)
    {
        // Delayed work goes to the worker update loop, not the main one.
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postDelay(runnable, delay);
    }

    /**
     * 回应血压的值
     */
    private synchronized void respondBP() {
        Log.i(TAG, "回应动态血压的值");
        byte[] data = {};
        sendData(data);
    }

    private synchronized void handlerReceivedData(byte[] bytes) {

        // Packets shorter than 4 bytes are dropped before the duplicate check, so they never
        // replace lastData.
        if(bytes.length < 4) {
            return;
        }

        if(isArrayEqual(bytes, lastData)) {
            return;
        }
        // lastData is updated before the header and length checks. A malformed packet therefore
        // still suppresses an identical one right after it.
        lastData = bytes;

        // 判断是否是开头字符
        if((bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xfe) {
            return;
        }

        // 判断指令长度是否符合
        if(bytes[2] != bytes.length - 2) {
            Log.i(TAG, "指令长度不符");
            return;
        }

        // The header must be FF FE, and byte 2 must equal the packet length minus 2. For example,
        // a 7-byte packet needs byte 2 to be 5. This check then makes sure byte 4, the command
        // byte, exists.
        if(bytes.length < 5) {
            return;
        }

        // Byte 4 chooses the report. Each reporting branch checks mDeviceCallback before posting
        // the call to the main update loop.
        switch (bytes[4] & 0xff) {
            case 0x50:
                Log.i(TAG, "start test");
                if(mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the runnable because the callback may change
                            // between posting and running.
                            if(mDeviceCallback != null) {
                                mDeviceCallback.onStartTest(mDevice);
                            }
                        }
                    });
                }
                break;
            case 0x53:
                Log.i(TAG, "stop test");
                if(mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mDeviceCallback != null) {
                                mDeviceCallback.onStopTest(mDevice);
                            }
                        }
                    });
                }
                break;
            case 0x54: {
                // A progress packet needs bytes 5 and 6.
                if(bytes.length < 7) {
                    break;
                }
                // The value is the low nibble of byte 5 times 256, plus byte 6. Bit 0x10 of byte 5
                // sets the flag. For example, 0x13 0x2C gives 3 * 256 + 44 = 812, with isHeart
                // true.
                int nValue = (bytes[5] & 0xff & 0x0f & 0xff) * 256 + (bytes[6] & 0xff);
                boolean isHeart = (bytes[5] & 0xff & 0x10) == 0x10 ? true : false;

                Log.i(TAG, "blood value:" + nValue + "  is heart:" + isHeart);
                if(mDeviceCallback != null) {
                    // Values are sent as strings. The map is filled before posting and not touched
                    // afterwards.
                    final Map<String, String> info = new HashMap<>();
                    info.put("value", ""+nValue);
                    info.put("isHeart", ""+isHeart);

                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onProgressValue(mDevice, info);
                        }
                    });

                }
                break;
            }
            case 0x55: {
                if(bytes.length < 10) {
                    break;
                }
                // In result packets the flag is bit 0x80 of byte 5, not bit 0x10 as in progress
                // packets.
                boolean isHeart = (bytes[5] & 0xff & 0x80) == 0x80 ? true : false;

                // Each pressure value is a low nibble times 256 plus the next byte, and the pulse
                // is one unsigned byte. For example, bytes 00 78 00 50 48 give 120, 80 and 72.
                int nSYS = (bytes[5] & 0xff & 0x0f & 0xff) * 256 + (bytes[6] & 0xff);
                int nDIA = (bytes[7] & 0xff & 0x0f & 0xff) * 256 + (bytes[8] & 0xff);
                int nPulsing = bytes[9] & 0xff;

                Log.i(TAG, "dia value:" + nDIA + " sys value:" + nSYS);
                Log.i(TAG, "" + nPulsing + "is heart:" + isHeart);

                if(mDeviceCallback != null) {
                    final Map<String, String> info = new HashMap<>();
                    info.put("", ""+nDIA);
                    info.put("", ""+nSYS);
                    info.put("", ""+nPulsing);
                    info.put("isHeart", ""+isHeart);

                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onResult(mDevice, info);
                        }
                    });

                }
                break;
            }
            case 0x56: {
                if(bytes.length < 6) {
                    break;
                }
                Log.i(TAG, "error:"+bytes[5]);
                String sError[] ={"", "", "", "", "", "", ""};
                if(mDeviceCallback != null) {
                    final Map<String, String> info = new HashMap<>();
                    info.put("errorCode", ""+bytes[5]);
                    // Codes 1 to sError.length map to sError[code - 1]. Any other code, including
                    // 0 and the negative values from bytes above 0x7F, gets empty text. The code
                    // itself is sent as a signed value, so 0x81 is sent as -127.
                    String errorText = (bytes[5] >= 1 && bytes[5] <= sError.length) ? sError[bytes[5] - 1] : "";
                    info.put("error", ""+errorText);

                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onError(mDevice, info);
                        }
                    });

                }
                break;
            }
            // Commands 0xA0, 0xB3 and 0xBC are only logged.
            case 0xa0:
                Log.i(TAG, "接收到连接状态");
                break;
            case 0xb3:
                Log.i(TAG, "stop test start zero");
                break;
            case 0xb4:
                Log.i(TAG, "stop test stop zero");
                Log.i(TAG, "start test");
                if(mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onStopZero(mDevice);
                        }
                    });
                }
                break;
            case 0xba:
                Log.i(TAG, "");
                if(mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onDeviceShutDown(mDevice);
                        }
                    });
                }

                break;
            case 0xbb: {
                Log.i(TAG, "");
                if(mDeviceCallback != null) {
                    final Map<String, String> info = new HashMap<>();
                    // Command 0xBB reports an error with the fixed code 101 rather than a code
                    // from the packet.
                    info.put("errorCode", "101");
                    info.put("error", "");

                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onError(mDevice, info);
                        }
                    });

                }
                break;
            }
            case 0xbc:
                Log.i(TAG, "血压计时间设置成功");
                break;

            // Unknown command bytes are ignored, but they have already been stored in lastData.
            default:
                break;
        }
    }
    /**
     * Equal only when both arrays have the same length and every byte matches; two empty arrays
     * compare equal.
     */
    private boolean isArrayEqual(byte[] bytes1, byte[] bytes2) {
        boolean isEqual = false;
        if(bytes1.length == bytes2.length) {
            isEqual = true;

            for(int i = 0; i < bytes1.length; i++) {
                if(bytes1[i] != bytes2[i]) {
                    isEqual = false;
                    break;
                }
            }

        }

        return isEqual;
    }

    @Override
    public String getDeviceDisplayName() {
        return "雅思电子血压计";
    }

    @Override
    public boolean disableNotifications() {
        // Returns true only if local notification is turned off, the descriptor exists and
        // writeDescriptor starts the request. A missing connection, GATT or characteristic returns
        // false and changes nothing.
        boolean wasShutdown = false;
        BleDeviceConnect deviceConnect = mDevice.getDeviceConnect();
        if (deviceConnect != null) {
            BluetoothGatt gatt = deviceConnect.getGatt();
            if(gatt != null && mNotifyCharacteristic != null) {
                // Disable notifications for this characteristic
                if(gatt.setCharacteristicNotification(mNotifyCharacteristic, false)) {

                    BluetoothGattDescriptor clientConfig = mNotifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    if (clientConfig != null) {
                        Log.i(TAG, "disable notification");
                        // set value to descriptor
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        wasShutdown =  gatt.writeDescriptor(clientConfig);
                    }
                }
            }
        }

        return wasShutdown;
    }

    /**
     * Lists the start and stop states of a test and of zeroing.
     */
    public enum BPStatus {
        BPStatusStartTest,                             // start test
        BPStatusStopTest,                              // stop test
        BPStatusStartZero,                             // start zero
        BPStatusStopZero,                              // stop zero
    }
}
