/*
 * Base type for device-specific Bluetooth LE handlers. Most methods are no-op or default versions
 * for subclasses to override. getNativeDevice chooses the subclass from the advertised name by
 * prefix. It also offers a hex formatter for logging, a connection-status string that starts at
 * PREPARE, and delayed posting on an update loop.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.velraria.comm.mylibrary.BleDevice;
import com.velraria.comm.mylibrary.BleDeviceManager;
import com.velraria.comm.mylibrary.ENDeviceConst;
import com.velraria.comm.mylibrary.UpdateLoop;

public class BleNativeDevice {
    public final static String PREPARE = "PREPARE";
    public final static String START_AUTHORIZATION = "START_AUTHORIZATION";
    public final static String AUTHORIZATION_SUCCESSFUL = "AUTHORIZATION_SUCCESSFUL";
    public final static String AUTHORIZATION_FAILED = "AUTHORIZATION_FAILED";
    public final static String CREATING_CHANNEL = "CREATING_CHANNEL";
    public final static String CREATED_CHANNEL = "CREATED_CHANNEL";

    /**
     * Holds one of the status constants above. No shown code in this class changes it after it is
     * set.
     */
    protected String connectedStatus = PREPARE;




    protected UpdateLoop mUpdateLoop;

    public interface BleNativeDeviceCallback {

    }

    public void setNativeDeviceCallback(BleNativeDeviceCallback callback){

    }

    /**
     * These defaults ignore the call. Subclasses that parse data or set up notifications override
     * them.
     */
    public void receiveData(BluetoothGattCharacteristic characteristic) {}

    public void onServicesDiscovered_mainThread(BluetoothGatt gatt, int status) {}

    public void setIsGetWriteDescription(BluetoothGatt gatt,boolean set) {}

    /**
     * The default reports success because this type sets up no notifications to undo.
     */
    public boolean disableNotifications() {
        return true;
    }

    /**
     * Empty strings mean the base type names no service or characteristic.
     */
    public String getNotifyCharacteristicUUID(){
        return "";
    }

    public String getDeviceServiceUUID(){return "";}

    public String getDeviceDisplayName(){
        return "示例健康设备";
    }

    /**
     * Prefixes are tested in order, and the first match wins, so a name matching two prefixes gets
     * the earlier class. Names starting with "ClinkBlood" and names with the DY_BP prefix share
     * one class. Any name matching no prefix falls back to the same class as "BLE-". A null name
     * throws on startsWith.
     */
    public static BleNativeDevice getNativeDevice(String name, BleDevice device, BleDeviceManager deviceManager) {
        if (name.startsWith("BLE-")){
            return new BleNativeEnuoGlucoseDevice(device, deviceManager);
        }
        else if(name.startsWith("ClinkBlood")){
            return new BleNativeEnuoBPDevice(device, deviceManager);
        }
        else if(name.startsWith("iGate")){
            return new BleNativeCholesterolDevice(device, deviceManager);
        }
        else if(name.startsWith("Glucose")){
            return new BleNativeHMDGlucoseDevice(device, deviceManager);
        }
        else if(name.startsWith("HbA1c")){
            return new BleNativeBioHermesDevice(device, deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_DYNAMIC_GLUCOSE)){
            return new BleDynamicGlucose(device, deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_G_GLUCOSE)){
            return new BleNativeEnuoGGlucoseDevice(device, deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_DG_TYPE_2)){
            return new BleDGType2Device(device, deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_BIOLAND_GLUCOSE)){
            return new BleNativeBioLandGlucoseDevice(device,deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_BENE_CHECKER)){
            return new BleNativeBeneCheckerDevice(device,deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_DY_BP)){
            return new BleNativeEnuoBPDevice(device, deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_YASEE_BP)){
            return new BleNativeYASEEBPDevice(device, deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_ACCU_CHEK)){
            return new BleNativeAccuGlucoseDevice(device, deviceManager);
        }
        else if(name.startsWith(ENDeviceConst.DEVICE_TYPE_MQ_DY_GLUCOSE)){
            return new BleMQDynamicGlucose(device, deviceManager);
        }


        else
        {
            return new BleNativeEnuoGlucoseDevice(device, deviceManager);
        }
    }

    /**
     * The third argument is an end index, not a count. For example, position 2 and length 5
     * formats bytes 2 to 4. Each byte is masked to 0..255 and padded to two upper-case digits, so
     * -1 gives "FF " and 10 gives "0A ". Every byte, including the last, is followed by a space.
     */
    public static String Bytes2HexString(byte[] b, int position, int length) {
        String ret = "";
        for (int i = position; i < length ; i++){
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase() + " ";
        }
        return ret;
    }

    /**
     * Synchronized on this instance, then delegated to the update loop.
     */
    synchronized public void postDelay(Runnable action, long delayMillis) {
        mUpdateLoop.postDelay(action, delayMillis);
    }

    public String getConnectedStatus(){
        return connectedStatus;
    }
}
