/*
 * Drives one glucose meter over a custom BLE service. Service discovery finds a notify
 * characteristic and a send characteristic, then enables notifications by writing the client
 * configuration descriptor. Each notified frame is validated by header, length byte, 16-bit CRC
 * and a sequence number that must differ from the previous one. A valid frame is decoded into
 * GlucoseData for the callback on the manager's main loop, and a two-byte acknowledgement is
 * written back on the manager's update loop. The stored characteristics tie these steps together,
 * so discovery must succeed before sending or disabling.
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

public class BleNativeEnuoGlucoseDevice extends BleNativeDevice {
    /**
     * Looked up during discovery: RECEIVE notifies frames, and SEND carries the acknowledgements.
     */
    public static final String UUID_BTLE_SERVICE = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    public static final String UUID_BTLE_RECEIVE = "49535343-1e4d-4bd9-ba61-23c647249616";
    public static final String UUID_BTLE_SEND = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    private String TAG = "BLE_ENUO_GLUCOSE_DEVICE";
    /**
     * Standard client characteristic configuration descriptor (0x2902), which switches remote
     * notifications on or off.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    // 参数
    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;
    BleNativeEnuoGlucoseDeviceCallback mDeviceCallback = null;
    // 设备的notify特征与服务UUID
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    BluetoothGattService mDeviceService = null;
    BluetoothGattCharacteristic mGattCharacteristicTrans = null;

    public BleNativeEnuoGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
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

    private boolean postNeeded() {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable runnable) {
        // 获取BleDeviceManager的更新循环
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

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
        // Any other callback type throws ClassCastException here.
        mDeviceCallback = (BleNativeEnuoGlucoseDeviceCallback) deviceCallback;
    }

    /**
     * 查找给定服务与特征UUID标识的服务器与特征，寻找并根据给定的UUID构建mNotifyCharacteristic的对象并赋值
     */
    @Override
    public void onServicesDiscovered_mainThread(final BluetoothGatt gatt, int gattStatus) {
        Log.d(TAG, "找到服务,开始处理");
        // The first missing service or characteristic is reported through uhOh and stops the
        // setup, so notifications are enabled only when all three are found.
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
                        // Acknowledgements are written without a write response.
                        mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        // Runs enableNotification on the update loop when postNeeded requires it,
                        // otherwise inline.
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
        // A null gatt is only logged.
        if (gatt == null) {
            Log.e(TAG, "gatt 为空");
        } else if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            Log.e(TAG, "设置Gatt失败");
            mDeviceManager.uhOh(mDevice, "set gatt notify error");
        } else {
            // Local notification routing is on at this point, but the meter sends nothing until
            // the descriptor write below.
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            if (clientConfig == null) {
                Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
            } else {
                try {
                    // This value is replaced by the enable or disable value before
                    // writeDescriptor; an exception from setValue goes to uhOh and ends the
                    // method.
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
                // True means only that the write was queued; its result comes later through the
                // GATT callbacks.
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
        // Only data of 1 to 20 bytes is written; anything else is dropped without a log.
        if (data != null) {
            if (data.length > 0) {
                if (data.length < 21) {
                    // A false from either call only logs at debug level.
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

        // A frame that fails any check is dropped without an acknowledgement.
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

            // 3.发送位置3的返回值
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
     */
    public boolean checkedCommandIntegrity(byte[] data) {
        // Because && short-circuits, checkedRepeatCommand sees and records a sequence number only
        // after the header, length and CRC checks pass, so a corrupt frame never changes queId. A
        // 16-byte frame needs data[3] = 10.
        return data.length >= 7
                && data[0] == 0x40
                && data[3] == data.length - 6
                && checkedCommandCRC(data)
                && !checkedRepeatCommand(data);
    }

    /**
     * CRC校验:
     * data为要校验的完整数据包。
     * data[4]~data[13]为要校验的数据区，即10字节数据,
     * 计算出的校验码与data[14](低位)和data[15](高位)中的校验码比较
     */
    public static boolean checkedCommandCRC(byte[] data) {
        final int CRC_INIT = 0xFFFF;
        byte[] calcBuffer = new byte[10]; // 进行CRC运算的数据区
        boolean hasCheckedCRC = false;
        int calculatedCRC;            // 实际计算得到的CRC校验码
        int CRCReceived;             // 从实际数据中拿到的CRC校验码

        // Shorter frames fail here, before the copy of data[4..13] and the read of data[14..15].
        if (data.length < 16) {
            return false;
        }
        System.arraycopy(data, 4, calcBuffer, 0, 10);
        // The CRC covers all 10 copied bytes, data[4] through data[13].
        calculatedCRC = BleDeviceCRC.calcCrc16(calcBuffer, 0, 10, CRC_INIT); // 校验数据
        // Little-endian: data[14] = 0x34 and data[15] = 0x12 give 0x1234 (4660).
        CRCReceived = (((data[15] & 0xFF) * 256) + (data[14] & 0xFF));
        if (CRCReceived == calculatedCRC) hasCheckedCRC = true; //校验通过
        return hasCheckedCRC;
    }

    /**
     * Per device, so one meter's sequence never hides another's frame; -1 lets any first value
     * through.
     */
    private int queId = -1;

    /**
     * 检测帧序号(data[2])是否与上一包重复
     * @return true 重复; false 不重复
     */
    public boolean checkedRepeatCommand(byte[] data) {
        boolean isRepeat = false;
        // Only consecutive duplicates are caught. The ids 5, 5, 6, 5 accept the first 5, drop the
        // second, then accept 6 and the last 5. Masking yields 0 to 255, so the starting -1 never
        // matches.
        int curId = data[2] & 0xFF;
        if (curId == queId) {
            isRepeat = true;
        } else {
            queId = curId;
        }
        return isRepeat;
    }

    /**
     * <pre>
     * data[4]月, data[5]日, data[6]年(加2000), data[7]时, data[8]分,
     * data[9](低位)和data[10](高位)为血糖值, data[11]为标志,
     * data[12](低位)和data[13](高位)为标志值
     * </pre>
     */
    public GlucoseData data2Glucose(byte[] data) {
        GlucoseData glucoseData = new GlucoseData();
        // All bytes are read unsigned; no seconds field is set.
        glucoseData.setYear((data[6] & 0xFF) + 2000);
        glucoseData.setMonth(data[4] & 0xFF);
        glucoseData.setDay(data[5] & 0xFF);
        glucoseData.setHour(data[7] & 0xFF);
        glucoseData.setMinute(data[8] & 0xFF);
        // Little-endian: data[9] = 0x2C and data[10] = 0x01 give 44 + 256 = 300.
        glucoseData.setGlucose((data[9] & 0xFF) + (data[10] & 0xFF) * 256);
        glucoseData.setMask(data[11] & 0xFF);
        glucoseData.setFlagValue((data[12] & 0xFF) + (data[13] & 0xFF) * 256);
        return glucoseData;
    }


    // --------------------------------------- 回调与接口等 ---------------------------------------


    /**
     * 设备回调
     */
    public interface BleNativeEnuoGlucoseDeviceCallback extends BleNativeDeviceCallback {
        /**
         * Delivered on the manager's main loop, once for each frame that passes
         * checkedCommandIntegrity.
         */
        void onResult(BleDevice device, GlucoseData data);
    }

    @Override
    public String getDeviceDisplayName() {
        return "益优血糖血酮测试仪";
    }

    @Override
    public boolean disableNotifications() {
        // Returns true only when the connection, the gatt and the notify characteristic exist,
        // local notification is switched off and the descriptor write is queued; every failure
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
