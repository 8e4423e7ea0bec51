/*
 * Wraps an RxAndroidBle device and passes name, address and state through to it. Equality and
 * hashing go by MAC address, so wrappers can be compared or used as map keys.
 */
package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleDevice;

/**
 * A Bluetooth LE device as easyble sees it. RxAndroidBle keeps one RxBleDevice per MAC address, so
 * every wrapper of the same device reports the same state and all of them are equal.
 */
public class BleDevice {

    private final RxBleDevice mRxBleDevice;

    public BleDevice(RxBleDevice rxBleDevice) {
        mRxBleDevice = rxBleDevice;
    }

    RxBleDevice getRxBleDevice() {
        return mRxBleDevice;
    }

    public String getDeviceName() {
        return mRxBleDevice.getName();
    }

    public String getDeviceMacAddress() {
        return mRxBleDevice.getMacAddress();
    }

    public BleDeviceState getConnectionState() {
        // The library state is converted by name, so CONNECTED becomes BLE_DEVICE_STATE_CONNECTED.
        return BleDeviceState.of(mRxBleDevice.getConnectionState());
    }

    @Override
    public boolean equals(Object o) {
        // Compares addresses with String.equals, so two spellings that differ only in letter case
        // are different devices.
        return o instanceof BleDevice && getDeviceMacAddress().equals(((BleDevice) o).getDeviceMacAddress());
    }

    @Override
    public int hashCode() {
        return getDeviceMacAddress().hashCode();
    }
}
