/*
 * Outcome of a connection: success yields the GATT handle, the characteristic and the RequestBean
 * served; fail yields only an error message.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.RequestBean;

public interface ConnectCallBack {

    void success(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, RequestBean request);

    void fail(String error);

}
