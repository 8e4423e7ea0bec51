/*
 * Drives one BLE meter that sends notifications on a receive characteristic and is written through
 * a separate send characteristic. onServicesDiscovered_mainThread looks up the service and both
 * characteristics, then turns on notifications through the client configuration descriptor. Every
 * failure on that path goes to mDeviceManager.uhOh. Each notification goes to receiveData, which
 * drops short or repeated packets, cuts out the command part and dispatches on its first byte.
 * Glucose and acid results are decoded into GlucoseData and passed to the callback. A fixed reply
 * is then written back after a 500 ms pause.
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
import com.velraria.comm.mylibrary.RNLog;
import com.velraria.comm.mylibrary.UpdateLoop;

import java.util.UUID;

public class BleNativeBeneCheckerDevice extends BleNativeDevice {

    /**
     * onServicesDiscovered_mainThread looks these UUIDs up; notifications arrive on RECEIVE and
     * sendData writes to SEND.
     */
    public static final String UUID_BTLE_SERVICE = "00001000-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BTLE_SEND = "00001001-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BTLE_RECEIVE = "00001002-0000-1000-8000-00805f9b34fb";

    /**
     * These are compared with data[0] & 0xFF in executeCommand, so a code above 0x7F such as 0xD0
     * still matches.
     */
    static final  int CMD_RCV_ERROR = 0xD0;
    static final  int CMD_GLUCOSE_RESULT = 0x41;
    static final  int CMD_CHO_RESULT = 0x61;
    static final  int CMD_ACID_RESULT = 0x51;

    /**
     * Static, so every instance shares it. It holds the last id byte seen by checkedRepeatCommand.
     * It starts at -1 because a masked byte is always 0..255, so the first id never counts as a
     * repeat.
     */
    private  static int queId = -1;
    private String TAG = "RN_BLE_BENE_CHECKER";
    /**
     * This is the standard Client Characteristic Configuration descriptor UUID (0x2902), written
     * to turn notifications on or off.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    private byte[] mLastTimeData = null;
    /**
     * The last raw packet that receiveData accepted. isRepeatData compares against it, and
     * checkedTimeRepeatCommand both reads and replaces it.
     */
    private byte[] mLastData = null;

    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;

    BleNativeBeneCheckerCallback mDeviceCallback = null;
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    BluetoothGattService mDeviceService = null;
    BluetoothGattCharacteristic mGattCharacteristicTrans = null;

    public BleNativeBeneCheckerDevice(BleDevice device, BleDeviceManager deviceManager){
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    public String getNotifyCharacteristicUUID(){
        return UUID_BTLE_RECEIVE;
    }

    public String getDeviceServiceUUID(){
        return UUID_BTLE_SERVICE;
    }

    /**
     * The answer comes from the manager's update loop and decides whether work is handed to post
     * or run directly.
     */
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


    /**
     * The cast means a callback that does not implement BleNativeBeneCheckerCallback throws
     * ClassCastException here.
     */
    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback callback){
        RNLog.d(TAG,"set native callback");
        mDeviceCallback = (BleNativeBeneCheckerCallback)callback;
    }

    @Override
    public void onServicesDiscovered_mainThread(BluetoothGatt gatt, int status){
        Log.d(TAG,"找到服务,开始处理");
        if(status == BluetoothGatt.GATT_SUCCESS){
                //得到服务
                mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
                if(mDeviceService == null) {
                    mDeviceManager.uhOh(mDevice,"not get device server");
                }else{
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
                            // Writes from sendData then go out without waiting for a write
                            // response from the peripheral.
                            mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                            // gatt is captured by the runnable, so enableNotification runs later
                            // on the update loop with the same connection.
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
            mDeviceManager.uhOh(mDevice, "service status error:"+status);
        }
    }

    /**
     * setCharacteristicNotification only turns on local delivery. The peripheral starts sending
     * only after the descriptor write at the end. If the descriptor is missing, the method returns
     * without reporting an error.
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
            // Any exception from this first setValue is reported through uhOh and ends the method.
            // Otherwise the value is replaced just below by the enable or disable constant.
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
            Log.e(TAG,"write descriptor error");
            mDeviceManager.uhOh(mDevice,"write descriptor error");
        }
    }

    /**
     * Only payloads of 1 to 20 bytes go out; others return without a log. For example, the 11-byte
     * reply passes. The write only runs if setValue succeeded.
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
     * The checks run in order: length check, then repeat check. mLastData is set only after both
     * pass, so a rejected packet never becomes the reference for the next comparison.
     */
    public void receiveData(BluetoothGattCharacteristic characteristic){
        byte[] tmp = characteristic.getValue();
        RNLog.d(TAG,Bytes2HexString(tmp,0,tmp.length));
        if(!checkedCommandIntegrity(tmp)) {
            RNLog.d(TAG,"完整性检测失败");
            return;
        }

        if(isRepeatData(tmp))
        {
            RNLog.d(TAG,"重复数据");
            return;
        }

        mLastData = tmp;
        RNLog.d(TAG,"完整性检测成功");
        // The slice starts at raw offset 4, so the command code lands at data[0]. executeCommand
        // and the rcv methods index into this slice, not the raw packet.
        byte[] data = ByteUtil.getByteArr(tmp,4,20);
        RNLog.d(TAG,Bytes2HexString(data,0,data.length));
        executeCommand(data);
    }

    /**
     * Length is the only test: any packet of 20 bytes or more passes, and longer packets are
     * accepted unchanged.
     */
    public boolean checkedCommandIntegrity(byte[] data) {
        if(data.length < 20) { //如果不满足数据长度，则丢弃数据
            return false;
        }
        return true;
    }

    /**
     * CMD_CHO_RESULT is only logged. Only the glucose and acid codes produce a callback and a
     * reply.
     */
    private void executeCommand(byte[] data) {
        int cmd = data[0] & 0xFF;
        switch (cmd) {
            case CMD_GLUCOSE_RESULT:
                RNLog.d(TAG,"rcv glucose");
                rcvGlucoseData(data);
                break;
            case CMD_ACID_RESULT:
                RNLog.d(TAG, "rcv acid");
                rcvADIDData(data);
                break;
            case CMD_CHO_RESULT:
                RNLog.d(TAG,"rcv cho");
                break;
            case CMD_RCV_ERROR:
                RNLog.d(TAG, "rcv error");
            default:
                RNLog.d(TAG, "no execute");
                break;
        }
    }

    /**
     * The time bytes 8..12 and value bytes 13..14 are logged as hex before decoding. The callback
     * runs before the pause, and the reply goes out only after it returns. An interrupted sleep is
     * printed and the reply is still sent.
     */
    private void rcvADIDData(byte[] data){
        byte[] time = ByteUtil.getByteArr(data,8,13);
        byte[] value = ByteUtil.getByteArr(data,13,15);
        RNLog.d(TAG,"time:"+Bytes2HexString(time,0,time.length));
        RNLog.d(TAG,"value:"+Bytes2HexString(value,0,value.length));
        GlucoseData gData = data2Glucose(data);

        mDeviceCallback.onResult(mDevice, gData, "adid");
        try{
            Thread.sleep(500);
        }catch (InterruptedException error){
            error.printStackTrace();
        }

        sendRespondData();
    }
    /**
     * This follows the same order as rcvADIDData but tags the result "glucose".
     */
    private void rcvGlucoseData(byte[] data){
        byte[] time = ByteUtil.getByteArr(data,8,13);
        byte[] value = ByteUtil.getByteArr(data,13,15);
        RNLog.d(TAG,"time:"+Bytes2HexString(time,0,time.length));
        RNLog.d(TAG,"value:"+Bytes2HexString(value,0,value.length));
        GlucoseData gData = data2Glucose(data);
        mDeviceCallback.onResult(mDevice, gData,"glucose");

        try{
            Thread.sleep(500);
        }catch (InterruptedException error){
            error.printStackTrace();
        }
        sendRespondData();
    }

    private void sendRespondData(){
        // A fixed 11-byte frame, inside sendData's 1..20 byte limit.
        byte[] data  =new byte[]{(byte)0x24,(byte)0x50,(byte)0x43,(byte)0x4C,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x0E};
        sendData(data);
    }

    /**
     * Returns true only when a previous packet exists, the lengths match and every byte is equal.
     * With no previous packet, the first one is never a repeat.
     */
    private boolean isRepeatData(byte[] data){
        boolean result = false;
        if(mLastData == null){
            return result;
        }

        if(data.length != mLastData.length){
            return result;
        }

        for(int i = 0; i < data.length; i++){
            if(data[i] != mLastData[i]){
                return result;
            }
        }
        return true;
    }

    /**
     * Copies data[4..13] into a buffer and runs the CRC with seed 0xFFFF over its first 8 bytes.
     * The result is compared with data[12] as low byte and data[13] as high byte, so 0x34, 0x12
     * give 0x1234. The array must hold at least 14 bytes.
     */
    public static boolean checkedCommandCRC(byte[] data) {
        final byte[] tmpBuffer = new byte[10];
        System.arraycopy(data, 4, tmpBuffer, 0, 10);
        int crc16 = BleDeviceCRC.calcCrc16(tmpBuffer, 0, 8, 0xFFFF);
        long rcvCRC16 = ((data[13] & 0xFF) * 256) + (data[12] & 0xFF);
        return rcvCRC16 == crc16;
    }

	/**
	 * Only back-to-back ids are caught, because queId keeps just the latest one: the sequence A,
	 * B, A reports no repeat.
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
     * Compares bytes 4..9 with mLastData. The first call stores the packet and returns false. A
     * stored packet shorter than 10 bytes returns false without being replaced. A match keeps
     * mLastData, and a mismatch replaces it. The command must hold at least 10 bytes.
     */
    private boolean checkedTimeRepeatCommand(byte[] command)
    {
        boolean result = false;

        if(mLastData == null)
        {
            mLastData = command;
            return result;
        }
        if(mLastData.length < 10)
        {
            return result;
        }
        if(command[6] == mLastData[6] && command[4] == mLastData[4] && command[5] == mLastData[5]
                && command[7] == mLastData[7] &&command[8] == mLastData[8] &&command[9] == mLastData[9] )
        {
            result =  true;
        }
        else
        {
            mLastData = command;
        }
        return result;
    }

    /**
     * Reads the slice: year = array[8] + 2000, then month, day, hour and minute from bytes 9..12.
     * Glucose is array[13] plus array[14] with its top bit masked off, times 256. For example
     * 0x2C, 0x81 gives 44 + 1*256 = 300.
     */
    public GlucoseData data2Glucose(byte[] array){

        GlucoseData data = new GlucoseData();
        data.setYear((array[8] &0xFF)+2000);
        data.setMonth(array[9] & 0xFF);
        data.setDay(array[10] & 0xFF);
        data.setHour(array[11] & 0xFF);
        data.setMinute(array[12] & 0xFF);
        long glucoseValue = (((array[13] & 0xFF) + (array[14]&0x7F)*256));
        data.setGlucose((int)glucoseValue);
        return data;
    }

    @Override
    public String getDeviceDisplayName(){
        return "BeneCheck";
    }

    /**
     * Returns false when there is no connection, no GATT, no notify characteristic, the local
     * disable fails, or the descriptor is missing. Otherwise it returns the descriptor write
     * result. Unlike enableNotification, no failure here reaches uhOh.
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
     * cmdType is the tag passed by the rcv methods, either "glucose" or "adid".
     */
    public interface BleNativeBeneCheckerCallback extends BleNativeDeviceCallback {
        public void onResult(BleDevice device, GlucoseData result,String cmdType);
    }

}
