/*
 * Drives one BLE meter that uses a single characteristic for both sending and receiving
 * notifications. Service discovery finds the service and characteristic, sets no-response writes
 * and enables notifications through the client configuration descriptor; any lookup or setup
 * failure goes to mDeviceManager.uhOh. receiveData appends each notification chunk to mDataList
 * until a six-byte end marker arrives. The marker resets the buffer and, when the main loop needs
 * it, posts a runnable there. Static helpers check framed commands: header byte, length byte, CRC
 * and repeated id. data2Glucose decodes a frame into GlucoseData.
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

import org.apache.commons.lang3.ArrayUtils;

public class BleNativeBioHermesDevice extends BleNativeDevice {

    /**
     * SEND and RECEIVE share one UUID, so both lookups in discovery resolve the same
     * characteristic.
     */
    public static final String UUID_BTLE_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BTLE_SEND = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BTLE_RECEIVE = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * Static and shared by every instance, this holds the last frame id seen by
     * checkedRepeatCommand. The starting -1 never equals a masked byte.
     */
    private  static int queId = -1;
    private String TAG = "BLE_BIO_NATIVE_DEVICE";
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;

    /**
     * Holds the chunks received since the last end marker. Each append builds a new array, and the
     * marker resets it to empty.
     */
    byte[] mDataList = new byte[0];

    BleNativeEnuoGlucoseDeviceCallback mDeviceCallback = null;
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    BluetoothGattService mDeviceService = null;
    BluetoothGattCharacteristic mGattCharacteristicTrans = null;

    public BleNativeBioHermesDevice(BleDevice device, BleDeviceManager deviceManager){
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    public String getNotifyCharacteristicUUID(){
        return UUID_BTLE_RECEIVE;
    }

    public String getDeviceServiceUUID(){
        return UUID_BTLE_SERVICE;
    }

    private boolean postNeeded() {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable r) {
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postIfNeeded(r);
    }

    private boolean postMainThreadNeeded() {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable r) {
        UpdateLoop loop = mDeviceManager.getMainUpdateLoop();
        loop.postIfNeeded(r);
    }


    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback callback){
        // A callback that does not implement BleNativeEnuoGlucoseDeviceCallback throws
        // ClassCastException at this cast.
        mDeviceCallback = (BleNativeEnuoGlucoseDeviceCallback)callback;
    }

    @Override
    public void onServicesDiscovered_mainThread(BluetoothGatt gatt, int status){
        Log.d(TAG,"找到服务,开始处理");
        if(status == BluetoothGatt.GATT_SUCCESS){
            //得到服务
            gatt.getServices();
            mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
            if(mDeviceService == null) {
                mDeviceManager.uhOh(mDevice,"not get device server");
            }else{
                mDeviceService.getCharacteristics();
                //得到接收通道
                mNotifyCharacteristic= mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
                if(mNotifyCharacteristic == null){
                    mDeviceManager.uhOh(mDevice,"not get device Characteristic");
                }else{
                    //得到发送通道
                    mGattCharacteristicTrans = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND));
                    if(mGattCharacteristicTrans == null){
                        mDeviceManager.uhOh(mDevice,"not get send device Characteristic");
                    }else {
                        mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                        if (postNeeded()) {
                            post(new Runnable()
                            {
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
        }
        else{
            //if status != 0
            mDeviceManager.uhOh(mDevice, "service status error:"+status);
        }
    }

    /**
     * The local setCharacteristicNotification comes first and the descriptor write last. A missing
     * descriptor returns quietly, while every other failure reports uhOh.
     */
    private void enableNotification(BluetoothGatt gatt, boolean enable, BluetoothGattCharacteristic characteristic){
        if(gatt == null){
            Log.e(TAG, "gatt 为空" );
            return;
        }

        boolean result;
        result = gatt.setCharacteristicNotification(characteristic, enable);
        if(!result){
            Log.e(TAG, "设置Gatt失败" );
            mDeviceManager.uhOh(mDevice,"set gatt notify error");
            return;
        }
        UUID uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG);
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(uuid);
        if(clientConfig == null){
            Log.e(TAG, "clientConfig为空,但好像也不是特别影响" );
            return;
        }

        try {
            clientConfig.setValue(new byte[]{0x00, 0x01});
        }catch (Exception exception){
            mDeviceManager.uhOh(mDevice,"null exception");
            return;
        }

        if(enable){
            Log.i(TAG,"enable notification");
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }else{
            Log.i(TAG,"disable notification");
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        result = gatt.writeDescriptor(clientConfig);
        if(!result){
            Log.i(TAG,"write descriptor error");
            mDeviceManager.uhOh(mDevice,"write descriptor error");
        }
    }

    /**
     * Payloads of 0 or 21+ bytes return silently. Otherwise the write goes through the current
     * connection's GATT only if setValue succeeded.
     */
    private void sendData(byte[] data){
        if(data == null || data.length <= 0 || data.length >= 21)
        {
            return;
        }
        boolean status;
        status = mGattCharacteristicTrans.setValue(data);

        if(status){
            status = (mDevice.getDeviceConnect().getGatt()).writeCharacteristic(mGattCharacteristicTrans);
        }
        if(status){
            Log.d(TAG,"send data OK");
        }else{
            Log.d(TAG,"数据长度不在指定范围内");
        }
    }

    /**
     * A chunk that is not the end marker is appended; an empty chunk appends nothing. The marker
     * itself is never appended.
     */
    public void receiveData(BluetoothGattCharacteristic characteristic){
        Log.i(TAG,"received data");
        final byte[] tmp = characteristic.getValue();
        Log.i(TAG,"data:"+Bytes2HexString(tmp,0,tmp.length));
        if(!isTransferFin(tmp)) {
            mDataList=ArrayUtils.addAll(mDataList, tmp);
        }
        else
        {
            ArrayUtils.clone(mDataList);
            mDataList = ArrayUtils.EMPTY_BYTE_ARRAY;

            // When postMainThreadNeeded returns false, no runnable is queued.
            if (postMainThreadNeeded()){
                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mDeviceCallback == null)
                            return;
                    }
                });
            }
        }
    }

    /**
     * Checks run in order: at least 16 bytes, 0x40 header, byte 3 equal to length - 6 (10 for a
     * 16-byte frame), CRC, then repeat id. The repeat check is last because it updates the static
     * queId, so frames that fail earlier never change it. command[3] is a signed byte, so frames
     * longer than 133 bytes can never pass.
     */
    public static boolean checkedCommandIntegrity(byte[] command) {
        if(command.length < 16) { //如果不满足数据长度，则丢弃数据
            return false;
        }
        if(command[0] != 0x40) {
            return false;
        }

        if (command[3] != command.length - 6) {
            return false;
        }

        if (!checkedCommandCRC(command)) {
            return false;
        }
        if (checkedRepeatCommand(command)) {
            return false;
        }
        return true;
    }

    //表明数据是否传递完毕
    public static boolean isTransferFin(byte[] data) {
        // Only a packet of exactly six bytes can match. byteToInt masks each byte to 0..255 before
        // comparing it with the int table, so entries above 0x7F still match.
        final int[] finishCmd = {0x48, 0x42, 0x06, 0x00, 0x00, 0x90};
        boolean result = false;
        if(data.length != 6) {
            return result;
        }

        for(int index = 0; index < 6; ++index) {
            final int tmp = byteToInt(data[index]);
            if(tmp != finishCmd[index]) {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * Turns a signed byte into its unsigned value, for example (byte)0x90 = -112 becomes 144.
     */
    public static int byteToInt(byte data) {
        return data & 0xFF;
    }

    /**
     * The CRC is computed over command[4..13], all 10 bytes, with seed 0xFFFF. It is compared with
     * command[14] as low byte plus command[15] * 256. The 16-byte minimum in
     * checkedCommandIntegrity keeps these indexes in range.
     */
    public static boolean checkedCommandCRC(byte[] command) {
        final byte[] tmpBuffer = new byte[10];
        System.arraycopy(command, 4, tmpBuffer, 0, 10);
        int crc16 = BleDeviceCRC.calcCrc16(tmpBuffer, 0, 10, 0xFFFF);
        long rcvCRC16 = ((command[15] & 0xFF) * 256) + (command[14] & 0xFF);
        return rcvCRC16 == crc16;
    }

    /**
     * Returns true only when command[2] equals the previous id. Otherwise it stores the id, so
     * only back-to-back repeats are caught.
     */
    public static boolean checkedRepeatCommand(byte[] command) {
        boolean result;
        final int curId = command[2] & 0xFF;
        if(curId == queId) {
            result = true;
        } else {
            queId = curId;
            result = false;
        }
        return result;
    }

    /**
     * Month, day and year come from bytes 4, 5 and 6 (year + 2000), hour and minute from 7 and 8.
     * Glucose is bytes 9 and 10 little-endian with all 16 bits kept, so 0x2C, 0x01 gives 300. Byte
     * 11 is the mask, and bytes 12 and 13 form the flag value, so 0x02, 0x00 gives 2.
     */
    public GlucoseData data2Glucose(byte[] array){
        GlucoseData data = new GlucoseData();
        data.setYear((array[6] &0xFF)+2000);
        data.setMonth(array[4] & 0xFF);
        data.setDay(array[5] & 0xFF);
        data.setHour(array[7] & 0xFF);
        data.setMinute(array[8] & 0xFF);
        long glucoseValue = (((array[9] & 0xFF) + (array[10]&0xFF)*256));
        data.setGlucose((int)glucoseValue);
        data.setMask(array[11] & 0xFF);
        int flagv = (((array[12]&0xFF)) + ((array[13]&0xFF)*256));
        data.setFlagValue(flagv);
        return data;
    }

    @Override
    public String getDeviceDisplayName(){
        return "博唐平";
    }

    /**
     * Returns false when the connection, GATT or notify characteristic is missing, when the local
     * disable fails, or when the descriptor is absent. Otherwise it returns the descriptor write
     * result, without calling uhOh.
     */
    public boolean disableNotifications(){
        boolean result = false;
        BleDeviceConnect connect = mDevice.getDeviceConnect();
        if(connect == null){
            return result;
        }

        BluetoothGatt mGatt = connect.getGatt();
        if(mGatt == null || mNotifyCharacteristic == null){
            return result;
        }

        boolean rst = mGatt.setCharacteristicNotification(mNotifyCharacteristic,false);
        if(rst)
        {
            BluetoothGattDescriptor clientConfig = mNotifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            if(clientConfig != null)
            {
                Log.i(TAG,"disable notification");
                clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                result = mGatt.writeDescriptor(clientConfig);
            }
        }
        return result;
    }



    /**
     * Unlike the other meter's callback, onResult takes no type tag, only the device and the
     * decoded reading.
     */
    public interface BleNativeEnuoGlucoseDeviceCallback extends BleNativeDeviceCallback {
        public void onResult(BleDevice device, GlucoseData result);
    }

}
