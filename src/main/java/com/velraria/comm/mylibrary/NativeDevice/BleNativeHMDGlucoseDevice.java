/*
 * Reads a standard Bluetooth Glucose Service meter. Discovery locates the Glucose Measurement
 * characteristic, which is required, and the optional serial-number characteristic, then
 * subscribes to measurements by writing the client config descriptor. When
 * setIsGetWriteDescription is called with true, the serial number is read. receiveData serves both
 * that read result and measurement notifications, telling them apart by characteristic UUID.
 * Measurements are converted by measurementToMmol and go to onResult; the serial number goes to
 * onSerialNumber.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.velraria.comm.mylibrary.BleDevice;
import com.velraria.comm.mylibrary.BleDeviceConnect;
import com.velraria.comm.mylibrary.BleDeviceManager;
import com.velraria.comm.mylibrary.RNLog;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Glucose meters named "Glucose…" on the Bluetooth SIG Glucose Service: it subscribes to the Glucose
 * Measurement (0x2A18), reports each concentration in mmol/L, and once subscribed reads the meter's
 * serial number from the Device Information Service (0x180A / 0x2A25).
 */
public class BleNativeHMDGlucoseDevice extends BleNativeDevice {
    private String TAG = "BLE_HMD_GLUCOSE_DEVICE";
    public static final String UUID_BTLE_SERVICE = "00001808-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BTLE_RECEIVE = "00002a18-0000-1000-8000-00805f9b34fb";
    public static final String UUID_DEVICE_INFO_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String UUID_SERIAL_NUMBER = "00002a25-0000-1000-8000-00805f9b34fb";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface BleNativeHMDGlucoseDeviceCallback extends BleNativeDeviceCallback {
        void onResult(BleDevice device, double glucose);

        void onSerialNumber(BleDevice device, String serialNumber);
    }

    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;
    BleNativeHMDGlucoseDeviceCallback mDeviceCallback = null;
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    /**
     * Stays null when the meter lacks the Device Information Service or its serial-number
     * characteristic, in which case no read is ever issued.
     */
    BluetoothGattCharacteristic mSerialNumberCharacteristic = null;

    public BleNativeHMDGlucoseDevice(BleDevice device, BleDeviceManager deviceManager) {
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

    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback callback) {
        mDeviceCallback = (BleNativeHMDGlucoseDeviceCallback) callback;
    }

    @Override
    public void onServicesDiscovered_mainThread(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mDeviceManager.uhOh(mDevice, "service status error:" + status);
            return;
        }
        // The glucose service and its measurement characteristic are mandatory: if either is
        // missing, discovery aborts through uhOh.
        BluetoothGattService service = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
        if (service == null) {
            mDeviceManager.uhOh(mDevice, "not get device server");
            return;
        }
        mNotifyCharacteristic = service.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
        if (mNotifyCharacteristic == null) {
            mDeviceManager.uhOh(mDevice, "not get device Characteristic");
            return;
        }
        // Looked up here, before subscribing, so setIsGetWriteDescription can read it later
        // without another lookup. Its absence is not an error.
        BluetoothGattService infoService = gatt.getService(UUID.fromString(UUID_DEVICE_INFO_SERVICE));
        if (infoService != null) {
            mSerialNumberCharacteristic = infoService.getCharacteristic(UUID.fromString(UUID_SERIAL_NUMBER));
        }
        if (!gatt.setCharacteristicNotification(mNotifyCharacteristic, true)) {
            mDeviceManager.uhOh(mDevice, "set gatt notify error");
            return;
        }
        BluetoothGattDescriptor clientConfig = mNotifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null) {
            RNLog.d(TAG, "no client config descriptor");
            return;
        }
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(clientConfig)) {
            mDeviceManager.uhOh(mDevice, "write descriptor error");
        }
    }

    /** Subscribed: one request at a time on GATT, so the serial number is read only now. */
    @Override
    public void setIsGetWriteDescription(BluetoothGatt gatt, boolean set) {
        if (set && mSerialNumberCharacteristic != null) {
            // The return of the read request is not checked. A refused read simply produces no
            // onSerialNumber.
            gatt.readCharacteristic(mSerialNumberCharacteristic);
        }
    }

    @Override
    public void receiveData(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null) {
            return;
        }
        // Read results arrive here as well. The UUID test comes first so a serial-number string is
        // never parsed as a measurement.
        if (UUID.fromString(UUID_SERIAL_NUMBER).equals(characteristic.getUuid())) {
            // trim removes every leading and trailing char up to and including space, so NUL
            // padding is stripped as well.
            String serialNumber = new String(data, Charset.forName("US-ASCII")).trim();
            if (mDeviceCallback != null) {
                mDeviceCallback.onSerialNumber(mDevice, serialNumber);
            }
            return;
        }
        // A null result (no concentration in the record) is logged as null and not reported.
        Double glucose = measurementToMmol(data);
        RNLog.d(TAG, "glucose value:" + glucose);
        if (glucose != null && mDeviceCallback != null) {
            mDeviceCallback.onResult(mDevice, glucose);
        }
    }

    /**
     * Glucose Measurement: flags, sequence number (2), base time (7), time offset (2, flag bit 0),
     * then, with flag bit 1, the concentration as an SFLOAT in kg/L (flag bit 2 clear) or mol/L (set).
     * Null when the record holds no concentration.
     */
    private static Double measurementToMmol(byte[] data) {
        int flags = data[0] & 0xFF;
        // The offset counts flags (1) + sequence (2) + base time (7) = 10, plus 2 when the
        // time-offset field is present, giving 12.
        int offset = (flags & 0x01) != 0 ? 12 : 10;
        // A record without a concentration, or too short to hold its two bytes, yields null, which
        // receiveData skips.
        if ((flags & 0x02) == 0 || data.length < offset + 2) {
            return null;
        }
        // The two SFLOAT bytes are decoded by the helper shared with BleNativeAccuGlucoseDevice.
        double value = BleNativeAccuGlucoseDevice.bytesToFloat(data[offset], data[offset + 1]);
        // mol/L times 1000 gives mmol/L. kg/L times 100000 gives mg/dL, which is divided by 18.02
        // mg/dL per mmol/L. For example, 0.00099 kg/L → 99 mg/dL → about 5.49 mmol/L, and 0.0055
        // mol/L → 5.5 mmol/L.
        return (flags & 0x04) != 0 ? value * 1000 : value * 100000 / 18.02;
    }

    @Override
    public String getDeviceDisplayName() {
        return "血糖仪";
    }

    @Override
    public boolean disableNotifications() {
        BleDeviceConnect deviceConnect = mDevice.getDeviceConnect();
        // Returns false as soon as any step is missing or refused. True only means the descriptor
        // write was started.
        if (deviceConnect == null || deviceConnect.getGatt() == null || mNotifyCharacteristic == null) {
            return false;
        }
        BluetoothGatt gatt = deviceConnect.getGatt();
        if (!gatt.setCharacteristicNotification(mNotifyCharacteristic, false)) {
            return false;
        }
        BluetoothGattDescriptor clientConfig = mNotifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null) {
            return false;
        }
        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(clientConfig);
    }
}
