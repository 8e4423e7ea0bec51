/*
 * Callback that BleMQDynamicGlucose.receiveData invokes, one method per frame kind: status,
 * decoded reading, polarization started and work started.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import com.velraria.comm.mylibrary.BleDevice;
import com.velraria.comm.mylibrary.NativeDevice.MQ.BloodGlucose;

/**
 * What the MQ continuous glucose monitor (BleMQDynamicGlucose) reports.
 */
public interface MQDynamicGlucoseInterface extends BleNativeDevice.BleNativeDeviceCallback {
    /**
     * monitorStatus is the status byte read unsigned, 0..255.
     */
    void onGetMonitorStatus(BleDevice device, int monitorStatus);

    void onUpdateNewData(BleDevice device, BloodGlucose data);

    void onStartPolarization(BleDevice device);

    void onStartWork(BleDevice device);
}
