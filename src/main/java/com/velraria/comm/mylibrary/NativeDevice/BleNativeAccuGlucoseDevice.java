/*
 * Drives a Bluetooth LE glucose meter through the standard glucose service. After service
 * discovery it resolves the characteristics into fields and subscribes them one at a time,
 * chaining each descriptor-write callback to the next step, then writes a two-byte request.
 * Incoming measurement notifications are length- and flag-checked, their IEEE 11073 SFLOAT
 * concentration is decoded and scaled, and the reading goes to the registered callback. The
 * characteristic fields are filled during discovery, so sendReqData, sendData and
 * disableNotifications depend on discovery having run first. The static queId is shared by every
 * instance.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class BleNativeAccuGlucoseDevice extends BleNativeDevice {
    /**
     * Log tag used by this class's own messages; the subscription helpers log under "BLE" instead.
     */
    private String TAG = "BLE_ENUO_GLUCOSE_DEVICE";
    public static final String UUID_BTLE_SERVICE = "00001808-0000-1000-8000-00805f9b34fb";

    public static final String UUID_BTLE_RECEIVE = "00002a18-0000-1000-8000-00805f9b34fb";  //血糖 Measurement
    public static final String UUID_BTLE_RECEIVE_GLUCOSE_DATA = "00002a34-0000-1000-8000-00805f9b34fb"; //血糖数据
    public static final String UUID_BTLE_SEND = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    public static final String UUID_BTLE_SEND_INDICATION = "00002a52-0000-1000-8000-00805f9b34fb";

    /**
     * The standard Client Characteristic Configuration descriptor UUID; the string and UUID
     * constants below hold the same value.
     */
    public static final  UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID =
            UUID.fromString(CHARACTERISTIC_CONFIG);

    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;

    public interface BleNativeAccuGlucoseDeviceCallback extends BleNativeDeviceCallback {
        void onResult(BleDevice device,
                      GlucoseData data);
    }

    BleNativeAccuGlucoseDeviceCallback mDeviceCallback = null;

    /**
     * Resolved during service discovery from UUID_BTLE_RECEIVE; receiveData accepts only this
     * characteristic's values, and disableNotifications unsubscribes it.
     */
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    /**
     * Resolved from UUID_BTLE_RECEIVE_GLUCOSE_DATA and subscribed second; receiveData drops its
     * notifications because their UUID differs.
     */
    BluetoothGattCharacteristic mGlucoseDataNotifyCharacteristic = null;

    /**
     * Resolved from the same UUID as mGattCharacteristicTrans, so both fields refer to one
     * characteristic: it is subscribed third and then written to.
     */
    BluetoothGattCharacteristic mIndicationCharacteristic = null;

    BluetoothGattService mDeviceService = null;
    BluetoothGattCharacteristic mGattCharacteristicTrans = null;

    public BleNativeAccuGlucoseDevice(BleDevice device,
                                      BleDeviceManager deviceManger) {
        mDevice = device;
        mDeviceManager = deviceManger;
    }

    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }

    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }

    // Helpers to post work onto the device manager's update loops
    private boolean postNeeded() {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable r) {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postIfNeeded(r);
    }

    private boolean postMainThreadNeeded() {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable r) {
        UpdateLoop updateLoop = mDeviceManager.getMainUpdateLoop();
        updateLoop.postIfNeeded(r);
    }

    @Override
    public synchronized void postDelay(Runnable r,
                                       long delayMills) {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postDelay(r, delayMills);
    }

    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback callback) {
        // The cast throws ClassCastException unless the callback implements
        // BleNativeAccuGlucoseDeviceCallback, which receiveData needs for onResult.
        mDeviceCallback = (BleNativeAccuGlucoseDeviceCallback) callback;
    }

    @Override
    public void onServicesDiscovered_mainThread(BluetoothGatt bluetoothGatt,
                                                int status) {
        // Each lookup below stops at its first failure and reports through uhOh, so the later
        // fields stay as they were and no subscription starts.
        Log.d(TAG, "找到服务,开始处理");
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mDeviceManager.uhOh(mDevice, "service status error:" + status);
            return;
        }

        mDeviceService = bluetoothGatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
        if (mDeviceService == null) {
            mDeviceManager.uhOh(mDevice, "not get device server");
            return;
        }
        mNotifyCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
        if (mNotifyCharacteristic == null) {
            mDeviceManager.uhOh(mDevice, "not get device Characteristic");
            return;
        }

        mGlucoseDataNotifyCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE_GLUCOSE_DATA));
        if (mGlucoseDataNotifyCharacteristic == null) {
            mDeviceManager.uhOh(mDevice, "not get device Characteristic");
            return;
        }

        mGattCharacteristicTrans = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND_INDICATION));
        if (mGattCharacteristicTrans == null) {
            mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
            return;
        }

        //激活indication开关
        mIndicationCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND_INDICATION));

        if(mIndicationCharacteristic == null) {
            mDeviceManager.uhOh(mDevice, "not get indication device Characteristic");
            return;
        }

        // The stack takes one request at a time: each descriptor write's callback
        // (setIsGetWriteDescription) subscribes the next characteristic, and the request goes out last.
        mSubscribed = 0;
        // Only the first subscription is issued here; if it queues no descriptor write, no
        // callback arrives and the chain stops at this step.
        enableNotificationOrIndication(bluetoothGatt, mNotifyCharacteristic);
    }

    /**
     * Counts completed descriptor writes since the last discovery; it is reset there so a
     * rediscovery restarts the chain at the second subscription.
     */
    private int mSubscribed = 0;

    @Override
    public void setIsGetWriteDescription(BluetoothGatt bluetoothGatt, boolean set) {
        // Trace: discovery subscribes the measurement characteristic; callback 1 subscribes the
        // data characteristic; callback 2 subscribes the indication characteristic; callback 3
        // writes the request. Later callbacks match no case and do nothing, and the set argument
        // is not read.
        switch (++mSubscribed) {
            case 1: enableNotificationOrIndication(bluetoothGatt, mGlucoseDataNotifyCharacteristic); break;
            case 2: enableNotificationOrIndication(bluetoothGatt, mIndicationCharacteristic); break;
            case 3: sendData(new byte[]{0x01,(byte) 0x06}); break;
        }
    }


    /**
     * This only subscribes locally and writes no descriptor, and it always returns false.
     */
    protected final boolean enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Null gatt or characteristic, or a characteristic without the notify property, skips the
        // subscription, but the result is the same false.
        if (gatt != null && characteristic != null) {
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                Log.d("BLE", "gatt.setCharacteristicNotification(" + characteristic.getUuid() + ", true)");
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
            }
        }
        return false;
    }


    /**
     * Like enableNotifications, this writes no descriptor and always returns false.
     */
    protected final boolean enableIndications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt != null && characteristic != null) {
            int charaProp = characteristic.getProperties();
            // Checks the indicate property rather than notify; otherwise the steps match
            // enableNotifications.
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                Log.d("BLE", "gatt.setCharacteristicNotification(" + characteristic.getUuid() + ", true)");
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
            }
        }
        return false;
    }

    /**
     * Returns true only when the descriptor write was queued; a null argument, a failed local
     * subscription or a missing CCC descriptor all yield false.
     */
    private boolean enableIndication(BluetoothGatt bluetoothGatt, boolean enable,
                                     BluetoothGattCharacteristic characteristic) {
        boolean setOK = false;

        if (bluetoothGatt == null || characteristic == null)
            return setOK;

        if (bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
            if (clientConfig != null) {
                if (enable) {
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                setOK = bluetoothGatt.writeDescriptor(clientConfig);
            }
        }
        return setOK;
    }


    /**
     * Errors split by severity: a null gatt only logs, a failed local subscription reports through
     * uhOh, and a missing descriptor only logs.
     */
    private void enableNotification(BluetoothGatt bluetoothGatt, boolean enable, BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null) {
            Log.e(TAG, "gatt 为空");
            return;
        }
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            Log.e(TAG, "设置Gatt失败");
            mDeviceManager.uhOh(mDevice, "set gatt notify error");
            return;
        }
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        if (clientConfig == null) {
            Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
            return;
        }
        try {
            // The value set here is replaced by the enable or disable value below; the try block
            // only turns an exception from this first setValue into a uhOh report.
            clientConfig.setValue(new byte[]{0x00, 0x01});
        } catch (Exception e) {
            mDeviceManager.uhOh(mDevice, "null exception");
            return;
        }

        // The descriptor value is set locally; this method issues no writeDescriptor call.
        if(enable) {
            Log.i(TAG, "enable notification");
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            Log.i(TAG, "disable notification");
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

    }

    /**
     * Used for every step of the subscription chain. A characteristic with both properties ends up
     * with the indication value, because it is set last. With no CCC descriptor it returns true
     * without a write, so no write callback follows. A null gatt is dereferenced when
     * characteristic is non-null.
     */
    private boolean enableNotificationOrIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        if(characteristic != null && gatt.setCharacteristicNotification(characteristic, true)){
            BluetoothGattDescriptor descriptor=characteristic.getDescriptor(UUID.fromString(CHARACTERISTIC_CONFIG));
            if(descriptor!=null){
                boolean isNotification=(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
                boolean isIndication=(characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;

                if(isNotification){
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                if(isIndication){
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }

                return gatt.writeDescriptor(descriptor);
            }else{
                return true;
            }
        }
        return false;
    }


    /**
     * Writes the same two bytes as the last step of the subscription chain, for callers that want
     * to ask again later.
     */
    public void sendReqData(){
        sendData(new byte[]{0x01,0x06});
    }

    private void sendData(byte[] data) {
        // Payloads must be 1 to 20 bytes; anything else is dropped with no log. The else branch
        // runs when setValue or writeCharacteristic returns false, whatever the length.
        if(data != null && data.length > 0 && data.length < 21) {
            if(mGattCharacteristicTrans.setValue(data)
                    && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans)) {
                Log.d(TAG, "send data OK");
            } else {
                Log.d(TAG, "数据长度不在指定范围内");
            }
        }
    }

    @Override
    public void receiveData(BluetoothGattCharacteristic characteristic){
        byte[] data = characteristic.getValue();
        // The UUID check comes first, so data-characteristic notifications and indications on the
        // write characteristic never reach the integrity check.
        if ( !UUID.fromString(UUID_BTLE_RECEIVE).equals(characteristic.getUuid()) || !checkedCommandIntegrity(data) ) {
            Log.d(TAG, "完整性检测失败");
            return;
        } else {
            // Reads the SFLOAT after the optional time offset (bytes 12–13 with flag bit 0, else
            // 10–11), scales it and rounds to one decimal. For example, a raw 0.00099 kg/L gives
            // 0.00099 * 100000 / 18.02 = 5.494, which rounds to 5.5 and is stored as 55; with flag
            // bit 2 the value is in mol/L (0.0055 * 1000 = 5.5). Any format code other than
            // FORMAT_SFLOAT returns null and throws when unboxed here.
            double tmpValue = getFloatValue(data,BluetoothGattCharacteristic.FORMAT_SFLOAT,concentrationOffset(data));
            // Flag bit 2 chooses the factor: mol/L times 1000 gives mmol/L, while the other branch
            // converts kg/L to mg/dL (times 100000) and then divides by 18.02.
            tmpValue = (data[0] & 0x04) != 0 ? tmpValue * 1000 : tmpValue * 100000 / 18.02;
            tmpValue =  new BigDecimal(tmpValue).setScale(1, RoundingMode.HALF_UP).doubleValue();
            Log.d(TAG, "glucose value:" +tmpValue );
            GlucoseData gData = new GlucoseData();
            // The stored integer holds tenths, so 5.5 becomes 55; only the glucose field of gData
            // is set, and the date and mask stay at their defaults.
            gData.setGlucose((int)(tmpValue*10));
            mDeviceCallback.onResult(mDevice,gData);

        }
    }

    /**
     * Records without a concentration (flag bit 1), or too short to hold its SFLOAT, are dropped
     * before any parsing.
     */
    public static boolean checkedCommandIntegrity(byte[] recData) {

        // Worked cases: flags 0x02 with 12 bytes passes (offset 10 plus 2); flags 0x03 needs 14
        // bytes; flags 0x01 or 0x00 fail at once whatever the length.
        return recData.length < 12 || (recData[0] & 0x02) == 0
                || recData.length < concentrationOffset(recData) + 2 ? false : true;

    }

    /** The concentration follows the base time, and the time offset when flag bit 0 is set. */
    private static int concentrationOffset(byte[] recData) {
        // Base layout is flags (1), sequence (2) and base time (7), so the SFLOAT starts at 10;
        // the 2-byte time offset pushes it to 12.
        return (recData[0] & 0x01) != 0 ? 12 : 10;
    }

    /**
     * Computes CRC-16 from seed 0xFFFF over bytes 4 to 13 and compares it with bytes 14 and 15
     * read little-endian; arrays shorter than 16 bytes throw ArrayIndexOutOfBoundsException.
     */
    public static boolean  checkedCommandCRC(byte[] recData) {
        byte[] cmd = new byte[10];
        System.arraycopy(recData, 4, cmd, 0, cmd.length);

        int crc = BleDeviceCRC.calcCrc16(cmd,0,cmd.length,0xFFFF);

        // Example: byte 14 = 0x34 and byte 15 = 0x12 give 0x12 * 256 + 0x34 = 0x1234.
        long value =( ((recData[15]&0xFF) * 256L) + (recData[14]&0xFF));
        return (value == crc)?true:false;
    }

    /**
     * Static, so the last seen id is shared by every instance and survives reconnection; -1 cannot
     * equal an unsigned byte, so the first check always passes.
     */
    private static int queId = -1;
    /**
     * Flags a record as repeated only when byte 2 equals the byte of the directly preceding call:
     * ids 5, 5, 6 give false, true, false.
     */
    public static boolean checkedRepeatCommand(byte[] recData) {
        int id = (recData[2]&0xFF);
        if(id != queId) {
            queId = id;
            return false;
        } else {
            return true;
        }

    }

    /**
     * Reads a fixed layout needing at least 14 bytes: month, day and year (offset from 2000) at
     * bytes 4 to 6, hour and minute at 7 and 8, glucose little-endian at 9 and 10, mask at 11,
     * flags little-endian at 12 and 13.
     */
    public GlucoseData data2Glucose(byte[] data)
    {
        GlucoseData glucoseData = new GlucoseData();

        glucoseData.setYear(2000 + (data[6]&0xFF));
        glucoseData.setMonth(data[4]&0xFF);
        glucoseData.setDay(data[5]&0xFF);

        glucoseData.setHour(data[7]&0xFF);
        glucoseData.setMinute(data[8]&0xFF);

        //血糖原始值
        glucoseData.setGlucose(((data[9]&0xFF) + (data[10]&0xFF)*256));
        //血糖标志
        glucoseData.setMask(data[11]&0xFF);

        //flag位
        glucoseData.setFlagValue(((data[12]&0xFF) + (data[13]&0xFF)*256));

        return glucoseData;

    }

    @Override
    public String getDeviceDisplayName() {
        return "罗氏血糖仪";
    }


    @Override
    public boolean disableNotifications() {
        boolean isOK = false;
        BleDeviceConnect deviceConnect = mDevice.getDeviceConnect();
        if (deviceConnect != null) {
            BluetoothGatt bluetoothGatt = deviceConnect.getGatt();
            if (bluetoothGatt != null) {
                if (mNotifyCharacteristic != null) {
                    if (bluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, false)) {
                        BluetoothGattDescriptor clientConfig = mNotifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                        if (clientConfig != null) {
                            Log.i(TAG, "disable notification");
                            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                            isOK = bluetoothGatt.writeDescriptor(clientConfig);
                        }
                    }
                }
            }
        }
        return isOK;
    }


    /**
     * Reads the two bytes at offset and offset + 1, so offset must leave both inside the array.
     */
    public static Float getFloatValue(byte[] bytedata, int formatType, int offset){
        Float floatValue = null;
        switch (formatType) {
            // Handle IEEE-11073 16-bit SFLOAT.
            case BluetoothGattCharacteristic.FORMAT_SFLOAT: {
                floatValue = bytesToFloat(bytedata[offset], bytedata[offset + 1]);
                break;
            }
        }
        return floatValue;
    }

    //IEEE 11073-20601 SFLOAT
    public static float bytesToFloat(byte b0, byte b1) {
        // The high nibble of b1 is a signed 4-bit exponent and the other 12 bits a signed
        // mantissa. Example: b0 = 0x63 and b1 = 0xB0 give mantissa 0x063 = 99 and exponent 0xB =
        // -5, so 99 * 10^-5 = 0.00099.
        return (float) (Math.pow(10.0, unsignedToSigned(unsignedByteToInt(b1) >> 4, 4)) * unsignedToSigned(unsignedByteToInt(b0) + ((unsignedByteToInt(b1) & 15) << 8), 12));
    }
    /**
     * Reads the low size bits as two's complement: with size 4, 11 has the sign bit 8 set and
     * becomes -(8 - (11 & 7)) = -(8 - 3) = -5, while 7 stays 7.
     */
    public static int unsignedToSigned(int unsigned, int size) {
        if ((unsigned & (1 << (size - 1))) != 0) {
            unsigned = -1 * ((1 << (size - 1)) - (unsigned & ((1 << (size - 1)) - 1)));
        }
        return unsigned;
    }

    public static int unsignedByteToInt(byte b) {
        // Masking with 0xFF keeps a negative byte such as 0xB0 (-80) as 176 before the shifts
        // above.
        return b & 0xFF;
    }
}
