/*
 * Declares the callbacks an app registers with BleCenterManager; DefaultDeviceAdapter calls each
 * one on every registered listener in turn.
 */
package com.zentetix.easyble;

/**
 * What BleCenterManager reports to the app: data from a device's adapter, connection states, the
 * progress of interactions and of scans.
 */
public interface BleDeviceListener {

    /**
     * data is the non-null result of the adapter's parseData, unless a subclass sends its own.
     */
    void onDataComing(BleDevice bleDevice, BleDataType type, Object data);

    void onDeviceStateChange(BleDevice bleDevice, BleDeviceState newState);

    void onInteractUpdate(BleDevice bleDevice, BleStep step);

    void onInteractError(BleDevice bleDevice, Throwable error, BleStep step);

    void onInteractComplete(BleDevice bleDevice, Object result);

    void onScanStart();

    void onScanUpdate(BleScanResult result);

    void onScanError(Throwable error);

    void onScanStop();
}
