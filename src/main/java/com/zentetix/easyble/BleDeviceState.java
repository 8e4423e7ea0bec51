/*
 * Maps the RxAndroidBle connection states one-to-one onto easyble's own states.
 */
package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

/**
 * The connection state of a BleDevice; one value for each RxAndroidBle connection state.
 */
public enum BleDeviceState {
    BLE_DEVICE_STATE_CONNECTING,
    BLE_DEVICE_STATE_CONNECTED,
    BLE_DEVICE_STATE_DISCONNECTED,
    BLE_DEVICE_STATE_DISCONNECTING;

    static BleDeviceState of(RxBleConnection.RxBleConnectionState state) {
        // Lookup by name: a library state with no matching constant throws
        // IllegalArgumentException.
        return valueOf("BLE_DEVICE_STATE_" + state.name());
    }
}
