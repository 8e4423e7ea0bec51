/*
 * Drives a continuous glucose monitor over one GATT characteristic. After service discovery it
 * finds that characteristic in whichever service holds it, enables notifications and writes the
 * client config descriptor. When setIsGetWriteDescription is then called with true, it asks for
 * the monitor status. startWork and continueWork write one-byte commands through the same
 * characteristic, and receiveData dispatches incoming frames on their first byte to the
 * MQDynamicGlucoseInterface callback. mChannel is the shared state: sends and disableNotifications
 * do nothing until discovery has set it.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.velraria.comm.mylibrary.BleDevice;
import com.velraria.comm.mylibrary.BleDeviceConnect;
import com.velraria.comm.mylibrary.BleDeviceManager;
import com.velraria.comm.mylibrary.NativeDevice.MQ.BloodGlucose;
import com.velraria.comm.mylibrary.RNLog;

import java.util.UUID;

/**
 * The MQ continuous glucose monitor ("O0…"), on the same GATT pattern as BleDynamicGlucose: one
 * characteristic, found in any service, carries the commands (written without response) and the
 * replies (notifications). The project holds no protocol for this monitor: the command and frame
 * bytes below are chosen here, once.
 * Commands: start work (polarize, then work) 01, continue work (no polarization) 02, monitor status 03.
 * Frames: 81 status; 82 polarization started; 83 work started;
 * 84 reading: index (2), current in 0.1 nA (2), battery in 0.01 V (2), all little-endian.
 */
public class BleMQDynamicGlucose extends BleNativeDevice {
    private String TAG = "BLE_MQ_DY_GLU";
    private static final String UUID_BTLE_CHANNEL = "0000ffb2-0000-1000-8000-00805f9b34fb";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte CMD_START_WORK = 0x01;
    private static final byte CMD_CONTINUE_WORK = 0x02;
    private static final byte CMD_GET_MONITOR_STATUS = 0x03;
    private static final byte FRAME_MONITOR_STATUS = (byte) 0x81;
    private static final byte FRAME_START_POLARIZATION = (byte) 0x82;
    private static final byte FRAME_START_WORK = (byte) 0x83;
    private static final byte FRAME_READING = (byte) 0x84;

    private BleDevice mDevice = null;
    private BleDeviceManager mDeviceManager = null;
    private MQDynamicGlucoseInterface mDeviceCallback = null;
    /**
     * Set by onServicesDiscovered_mainThread and null until then. It is also left null if no
     * service holds the channel UUID, which makes sendData and disableNotifications return early.
     */
    private BluetoothGattCharacteristic mChannel = null;

    public BleMQDynamicGlucose(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback callback) {
        mDeviceCallback = (MQDynamicGlucoseInterface) callback;
    }

    @Override
    public void onServicesDiscovered_mainThread(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mDeviceManager.uhOh(mDevice, "service status error:" + status);
            return;
        }
        // Every service is tried in turn and the first one carrying the channel wins. Because
        // mChannel is overwritten by each lookup, it ends null when none matches.
        for (BluetoothGattService service : gatt.getServices()) {
            mChannel = service.getCharacteristic(UUID.fromString(UUID_BTLE_CHANNEL));
            if (mChannel != null) {
                break;
            }
        }
        if (mChannel == null) {
            mDeviceManager.uhOh(mDevice, "not get device Characteristic");
            return;
        }
        // Commands are written without response, and the monitor's replies come back as
        // notifications on this same characteristic.
        mChannel.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (!gatt.setCharacteristicNotification(mChannel, true)) {
            mDeviceManager.uhOh(mDevice, "set gatt notify error");
            return;
        }
        BluetoothGattDescriptor clientConfig = mChannel.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // A missing descriptor is only logged, not reported through uhOh, and discovery then ends
        // without subscribing on the device side.
        if (clientConfig == null) {
            RNLog.d(TAG, "no client config descriptor");
            return;
        }
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(clientConfig)) {
            mDeviceManager.uhOh(mDevice, "write descriptor error");
        }
    }

    /** Subscribed: ask the monitor where it stands. */
    @Override
    public void setIsGetWriteDescription(BluetoothGatt gatt, boolean set) {
        if (set) {
            sendData(new byte[]{CMD_GET_MONITOR_STATUS});
        }
    }

    public void startWork() {
        sendData(new byte[]{CMD_START_WORK});
    }

    public void continueWork() {
        sendData(new byte[]{CMD_CONTINUE_WORK});
    }

    private void sendData(byte[] data) {
        BleDeviceConnect deviceConnect = mDevice.getDeviceConnect();
        // Missing any link (no discovery yet, no connection, no GATT) drops the command after a
        // log line. Callers get no result either way.
        if (mChannel == null || deviceConnect == null || deviceConnect.getGatt() == null) {
            RNLog.d(TAG, "no channel");
            return;
        }
        // setValue runs first, so writeCharacteristic is only attempted once the value is stored.
        // Either failure is logged and not retried.
        if (!(mChannel.setValue(data) && deviceConnect.getGatt().writeCharacteristic(mChannel))) {
            RNLog.d(TAG, "send data error");
        }
    }

    @Override
    public void receiveData(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        RNLog.d(TAG, "receive:" + ByteUtil.byteArrToHexString(data));
        // The hex dump is logged before these checks, so empty frames, and frames arriving with no
        // callback set, still show in the log before being dropped.
        if (data == null || data.length == 0 || mDeviceCallback == null) {
            return;
        }
        switch (data[0]) {
            case FRAME_MONITOR_STATUS:
                // A status frame shorter than two bytes is ignored. The status byte is passed
                // unsigned, 0..255.
                if (data.length >= 2) {
                    mDeviceCallback.onGetMonitorStatus(mDevice, data[1] & 0xFF);
                }
                break;
            case FRAME_START_POLARIZATION:
                mDeviceCallback.onStartPolarization(mDevice);
                break;
            case FRAME_START_WORK:
                mDeviceCallback.onStartWork(mDevice);
                break;
            case FRAME_READING:
                // Bytes 1-2 are the index, 3-4 the current and 5-6 the battery, each low byte
                // first. For example, 84 05 00 E8 03 2C 01 gives index 5, current 1000 (100.0 nA)
                // and battery 300 (3.00 V). Shorter frames are dropped.
                if (data.length >= 7) {
                    // << binds tighter than |, so the high byte is shifted before it is OR-ed with
                    // the low byte.
                    int electric = (data[3] & 0xFF) | (data[4] & 0xFF) << 8;
                    BloodGlucose reading = new BloodGlucose();
                    // The time is when the phone decoded the frame, not a device timestamp. The
                    // whole raw frame is kept alongside the decoded values.
                    reading.setTime(System.currentTimeMillis());
                    reading.setBGBytes(data);
                    reading.setIndex((data[1] & 0xFF) | (data[2] & 0xFF) << 8);
                    reading.setOriginalElectric(electric);
                    reading.setBGElectric(electric / 10f);
                    reading.setPower(((data[5] & 0xFF) | (data[6] & 0xFF) << 8) / 100f);
                    mDeviceCallback.onUpdateNewData(mDevice, reading);
                }
                break;
            // Unknown first bytes produce nothing beyond the earlier log line.
            default:
                break;
        }
    }

    @Override
    public String getDeviceDisplayName() {
        return "动态血糖仪";
    }

    @Override
    public boolean disableNotifications() {
        // Each step mirrors the subscription and returns false as soon as one is missing or
        // refused. True only means the descriptor write was started, not that the device confirmed
        // it.
        BleDeviceConnect deviceConnect = mDevice.getDeviceConnect();
        if (deviceConnect == null || deviceConnect.getGatt() == null || mChannel == null) {
            return false;
        }
        BluetoothGatt gatt = deviceConnect.getGatt();
        if (!gatt.setCharacteristicNotification(mChannel, false)) {
            return false;
        }
        BluetoothGattDescriptor clientConfig = mChannel.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null) {
            return false;
        }
        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(clientConfig);
    }
}
