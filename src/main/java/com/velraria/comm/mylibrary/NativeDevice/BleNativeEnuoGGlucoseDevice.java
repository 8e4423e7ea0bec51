/*
 * Drives one glucose meter over a custom BLE service. After service discovery it looks up a
 * service, a notify characteristic and a write characteristic, then writes the client
 * configuration descriptor so the meter pushes frames. Each notified frame goes through
 * receiveData. That method checks the header, the length byte, the CRC and whether the reading
 * time matches the last accepted frame. It then passes a decoded GlucoseData to the callback on
 * the manager's main loop and writes a two-byte acknowledgement on the manager's update loop.
 * Discovery must succeed first, because sendData and disableNotifications use the characteristics
 * it stores.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.velraria.comm.mylibrary.BleDevice;
import com.velraria.comm.mylibrary.BleDeviceConnect;
import com.velraria.comm.mylibrary.BleDeviceManager;
import com.velraria.comm.mylibrary.UpdateLoop;

import java.util.UUID;

public class BleNativeEnuoGGlucoseDevice extends BleNativeDevice {
    /**
     * Looked up in onServicesDiscovered_mainThread: RECEIVE is the characteristic that notifies
     * frames, and SEND carries the acknowledgements written by sendData.
     */
    public static final String UUID_BTLE_SERVICE = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    public static final String UUID_BTLE_RECEIVE = "49535343-1e4d-4bd9-ba61-23c647249616";
    public static final String UUID_BTLE_SEND = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    private String TAG = "BLE_ENUO_GLUCOSE_DEVICE";
    /**
     * Standard Bluetooth client characteristic configuration descriptor (0x2902); writing it tells
     * the remote device to start or stop notifications.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    // 参数
    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;
    BleNativeEnuoGGlucoseDevice.BleNativeEnuoGlucoseDeviceCallback mDeviceCallback = null;
    // 设备的notify特征与服务UUID
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    BluetoothGattService mDeviceService = null;
    BluetoothGattCharacteristic mGattCharacteristicTrans = null;
    /**
     * Last frame accepted by checkedTimeRepeatCommand, whose bytes 4 to 9 are compared with each
     * new frame; null until the first frame passes the CRC.
     */
    private byte[] mLastData = null;

    public BleNativeEnuoGGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }

    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }

    /**
     * Asks the manager's update loop whether work must be handed to it rather than run inline;
     * post passes the runnable to postIfNeeded on that same loop.
     */
    private boolean postNeeded() {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable runnable) {
        // 获取BleDeviceManager的更新循环
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    /**
     * The same pair for the manager's main loop, which is used to deliver results to the callback.
     */
    private boolean postMainThreadNeeded() {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable runnable) {
        // 获取BleDeviceManager的主线程更新循环
        UpdateLoop updateLoop = mDeviceManager.getMainUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback) {
        // Any callback that is not a BleNativeEnuoGlucoseDeviceCallback throws ClassCastException
        // here.
        mDeviceCallback = (BleNativeEnuoGGlucoseDevice.BleNativeEnuoGlucoseDeviceCallback) deviceCallback;
    }

    /**
     * 查找给定服务与特征UUID标识的服务器与特征，寻找并根据给定的UUID构建mNotifyCharacteristic的对象并赋值
     */
    @Override
    public void onServicesDiscovered_mainThread(final BluetoothGatt gatt, int gattStatus) {
        Log.d(TAG, "找到服务,开始处理");
        // Each lookup stops at the first missing piece and reports it through uhOh, so
        // notifications are enabled only when the service, the notify characteristic and the send
        // characteristic all exist.
        if (gattStatus == BluetoothGatt.GATT_SUCCESS) {
            mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
            if (mDeviceService == null) {
                mDeviceManager.uhOh(mDevice, "not get device server");
            } else {
                mNotifyCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
                if (mNotifyCharacteristic == null) {
                    mDeviceManager.uhOh(mDevice, "not get device Characteristic");
                } else {
                    mGattCharacteristicTrans = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND));
                    if (mGattCharacteristicTrans == null) {
                        mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                    } else {
                        // Acknowledgements are written without waiting for a write response from
                        // the meter.
                        mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        // enableNotification runs on the update loop when postNeeded says so,
                        // otherwise directly here; gatt is final so the runnable can capture it.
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
                    }
                }
            }
        } else {
            mDeviceManager.uhOh(mDevice, "service status error:" + gattStatus);
        }
    }

    /**
     * 打开关闭特征数据发送：
     * 给特征设置发送返回指令
     *
     * @param gatt        BluetoothGatt
     * @param enable      boolean
     * @param characteristic BluetoothGattCharacteristic
     */
    private void enableNotification(BluetoothGatt gatt, boolean enable, BluetoothGattCharacteristic characteristic) {
        // A null gatt is only logged, and no error reaches the manager.
        if (gatt == null) {
            Log.e(TAG, "gatt 为空");
        } else if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            Log.e(TAG, "设置Gatt失败");
            mDeviceManager.uhOh(mDevice, "set gatt notify error");
        } else {
            // setCharacteristicNotification only changes local routing; the remote side starts
            // sending only after the descriptor write below.
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            if (clientConfig == null) {
                // Without the descriptor nothing is written and uhOh is not called.
                Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
            } else {
                try {
                    // The enable or disable value below replaces this {0, 1} value before
                    // writeDescriptor, so only the later value is sent; an exception from setValue
                    // is reported through uhOh and ends the method.
                    byte[] notifyData = new byte[2];
                    notifyData[0] = 0;
                    notifyData[1] = 1;
                    clientConfig.setValue(notifyData);
                } catch (Exception e) {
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
                // A false result is reported; true only means the write was queued, and its
                // outcome arrives through the GATT callbacks.
                boolean writeSuccess = gatt.writeDescriptor(clientConfig);
                if (!writeSuccess) {
                    Log.e(TAG, "write descriptor error");
                    mDeviceManager.uhOh(mDevice, "write descriptor error");
                }
            }
        }
    }

    /**
     * 发送数据
     */
    private void sendData(byte[] data) {
        // Null input, empty input and input of 21 bytes or more are ignored without a log; only 1
        // to 20 bytes are written. The acknowledgement from receiveData is always 2 bytes.
        if (data != null) {
            if (data.length > 0) {
                if (data.length < 21) {
                    // The && short-circuits; a false from setValue or writeCharacteristic leads
                    // only to a debug log, with no retry and no uhOh.
                    if (mGattCharacteristicTrans.setValue(data)
                            && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans)) {
                        Log.d(TAG, "send data OK");
                    } else {
                        Log.d(TAG, "数据长度不在指定范围内");
                    }
                }
            }
        }
    }

    /**
     * 接收返回的蓝牙数据
     */
    @Override
    public void receiveData(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        Log.d(TAG, Bytes2HexString(data, 0, data.length));

        // 1.进行完整性检测
        if (!checkedCommandIntegrity(data)) {
            Log.d(TAG, "完整性检测失败");
        } else {
            Log.d(TAG, "完整性检测成功");

            // 2.返回血糖值
            if (postMainThreadNeeded()) {
                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeviceCallback != null) {
                            mDeviceCallback.onResult(mDevice, data2Glucose(data));
                        }
                    }
                });
            } else if (mDeviceCallback != null) {
                mDeviceCallback.onResult(mDevice, data2Glucose(data));
            }

            // 3.发送返回值
            if (postNeeded()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        byte[] reByte = new byte[]{(byte) 0xff, data[2]};
                        sendData(reByte);
                    }
                });
            } else {
                byte[] reByte = new byte[]{(byte) 0xff, data[2]};
                sendData(reByte);
            }
        }
    }

    // --------------------------------------- 数据检测相关 ---------------------------------------

    /**
     * 完整性校验
     * 1.检测x40在数据的首部出现
     * 2.检测长度与CRC校验码
     * 3.检测是否有刚刚发过的重复数据
     */
    public boolean checkedCommandIntegrity(byte[] data) {
        boolean isOk = false;
        // Checks run in order, and each runs only if the earlier ones pass: at least 7 bytes, a
        // 0x40 header, data[3] equal to the length minus 6, then the CRC (which needs 14 bytes),
        // then the time-stamp repeat test. A 14-byte frame must carry 8 in data[3].
        if (data.length >= 7) {
            if (data[0] == 0x40) {
                if (data[3] == data.length - 6) {
                    // CRC检测
                    boolean checkedCommandCRC = checkedCommandCRC(data);
                    if (checkedCommandCRC) {
                        boolean checkedRepeatCommand = checkedTimeRepeatCommand(data);
                        if (!checkedRepeatCommand) {
                            isOk = true;
                        }
                    }
                }
            }
        }
        return isOk;
    }

    /**
     * CRC校验:
     * 对data[4]~data[11]共8字节计算CRC16,
     * 与data[12](低位)和data[13](高位)中的校验码比较
     */
    public static boolean checkedCommandCRC(byte[] data) {
        final int CRC_INIT = 0xFFFF;
        // calcBuffer receives data[4..13], but calcCrc16 is given length 8, so only data[4..11]
        // enter the CRC.
        byte[] calcBuffer = new byte[10]; // 进行CRC运算的数据区
        int calculatedCRC;            // 实际计算得到的CRC校验码
        long CRCReceived;              // 从实际数据中拿到的CRC校验码
        boolean hasCheckedCRC = false;            // 校验通过为true, 不通过为false

        // Frames shorter than 14 bytes fail here, before the 10-byte copy from offset 4.
        if (data.length < 14) {
            return false;
        }
        System.arraycopy(data, 4, calcBuffer, 0, 10); // 截出来要校验的数据
        calculatedCRC = BleDeviceCRC.calcCrc16(calcBuffer, 0, 8, CRC_INIT); // 校验数据
        // The received code is little-endian: data[12] = 0x34 and data[13] = 0x12 give 0x1234
        // (4660), which is compared with the computed value.
        CRCReceived = ((data[13] & 0xFF) * 256L) + (data[12] & 0xFF);      // 获得数据中的校验码
        if (CRCReceived == calculatedCRC) { //校验通过
            hasCheckedCRC = true;
        }
        return hasCheckedCRC;
    }

    private static int queId = -1;
    public static boolean checkedRepeatCommand(byte[] data) {
        boolean isRepeat = false;
        int curId = data[2] & 0xFF;
        if (curId == queId) {
            isRepeat = true;
        } else {
            queId = curId;
        }
        return isRepeat;
    }

    /**
     * 检测与上一包测量时间相同的重复数据包
     */
    private boolean checkedTimeRepeatCommand(byte[] data) {
        boolean isRepeat = false;
        // The first frame is stored and accepted. After that, a frame whose bytes 4 to 9 all match
        // the stored frame counts as a repeat and the stored frame is kept; any difference
        // replaces it. Callers pass only frames of 14 bytes or more, so the length guard holds.
        if (mLastData == null) {
            mLastData = data;
        } else {
            if (mLastData.length >= 10) {
                if (data[6] == mLastData[6]
                        && data[4] == mLastData[4]
                        && data[5] == mLastData[5]
                        && data[7] == mLastData[7]
                        && data[8] == mLastData[8]
                        && data[9] == mLastData[9]) {
                    isRepeat = true;
                } else {
                    mLastData = data;
                }
            }
        }

        return isRepeat;
    }

    /**
     * data[4]月, data[5]日, data[6]年(加2000), data[7]时, data[8]分, data[9]秒,
     * data[10](低7位, 高字节)与data[11](低字节)为血糖值
     */
    public GlucoseData data2Glucose(byte[] data) {
        GlucoseData glucoseData = new GlucoseData();
        // Every field is read unsigned through & 0xFF; the year byte is an offset from 2000.
        glucoseData.setYear((data[6] & 0xFF) + 2000);
        glucoseData.setMonth(data[4] & 0xFF);
        glucoseData.setDay(data[5] & 0xFF);
        glucoseData.setHour(data[7] & 0xFF);
        glucoseData.setMinute(data[8] & 0xFF);
        glucoseData.setSecond(data[9] & 0xFF);
        // The top bit of the high byte data[10] is masked off: data[10] = 0x81 and data[11] = 0x2C
        // give 1 * 256 + 44 = 300.
        glucoseData.setGlucose((data[11] & 0xFF) + (data[10] & 0x7F) * 256);
        return glucoseData;
    }


    // --------------------------------------- 回调与接口等 ---------------------------------------


    /**
     * 设备回调
     */
    public interface BleNativeEnuoGlucoseDeviceCallback extends BleNativeDeviceCallback {
        /**
         * Called from receiveData through the manager's main loop, once for each frame that passes
         * the integrity check.
         */
        void onResult(BleDevice device, GlucoseData data);
    }

    @Override
    public String getDeviceDisplayName() {
        return "G系列血糖测试仪";
    }

    @Override
    public boolean disableNotifications() {
        // Returns true only when a connection, a gatt and the notify characteristic exist, local
        // notification is switched off and the descriptor write is queued; every other path
        // returns false without calling uhOh.
        boolean result = false;
        BleDeviceConnect connection = mDevice.getDeviceConnect();
        if (connection != null) {
            BluetoothGatt gatt = connection.getGatt();
            if (gatt != null && mNotifyCharacteristic != null) {
                boolean success = gatt.setCharacteristicNotification(mNotifyCharacteristic, false);

                if (success) {
                    BluetoothGattDescriptor clientConfig = mNotifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    if (clientConfig != null) {
                        Log.i(TAG, "disable notification");
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        result = gatt.writeDescriptor(clientConfig);
                    }
                }
            }
        }
        return result;
    }
}
