/*
 * Drives a Bluetooth LE blood-pressure monitor over three characteristics of one GATT service: one
 * for notifications, one for commands and one for a setting code. After service discovery,
 * enableNotification turns on notifications and then schedules a timed startup sequence: the
 * setting code at 600 ms, the connected status at 800 ms, a battery request at 1000 ms and a
 * connection check at 1200 ms. Each incoming notification goes through receiveData into
 * handlerReceivedData, which checks the packet and hands the decoded values to the registered
 * callback on the main update loop. Outgoing commands go through sendData as one write, or through
 * sendBigData in 20-byte pieces. The two boolean flags shared by the battery reply and the
 * connection check decide whether a connection is reported as successful and whether power values
 * are forwarded.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleNativeEnuoBPDevice extends BleNativeDevice {
    /**
     * Each UUID string is parsed with UUID.fromString at every lookup, in
     * onServicesDiscovered_mainThread, enableNotification and disableNotifications.
     */
    public static final String UUID_BTLE_SERVICE = "";    //设备服务
    public static final String UUID_BTLE_RECEIVE = "";     //接收数据
    public static final String UUID_BTLE_SEND = "";
    public static final String UUID_BTLE_SETTING_CODE = "";
    private String TAG = "";

    /**
     * Identifies the descriptor on the notify characteristic that must be written before the
     * device itself starts or stops sending notifications.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "";

    public enum BPStatus{
        BPStatusStartTest,
        BPStatusStopTest,
        BPStatusStartZero,
        BPStatusStopZero
    }

    /**
     * Every method here is called through postMainThread, so it runs on the main update loop. The
     * triggers are: packet codes 0xB1, 0xB2, 0xB4, 0xB5, 0xB7 and 0xB8 for start, stop, end of
     * zeroing, power, progress and result. Codes 0xB9 and 0xBB lead to onError and 0xBA to
     * onDeviceShutDown. onCheckConnectFinish comes from the timed check after notifications are
     * enabled.
     */
    public interface BleNativeRBPDeviceCallback extends BleNativeDeviceCallback {
        void onStartTest(final BleDevice bleDevice);
        void onStopTest(final  BleDevice bleDevice);
        void onProgressStatus(final BleDevice bleDevice,BPStatus status);
        void onProgressValue(final BleDevice bleDevice, final Map<String ,String > dicValue);
        void onPower(final BleDevice bleDevice, final int power);
        void onResult(final BleDevice bleDevice, final Map<String,String> resultDic);
        void onError(final BleDevice bleDevice,final Map<String,String> resultDic);
        void onDeviceShutDown(final BleDevice bleDevice);
        void onCheckConnectFinish(final BleDevice bleDevice, boolean isConnectSuccess);
        void onStopZero(final BleDevice bleDevice);
    }


    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;
    /**
     * Set to true by any 0xB5 battery reply and never reset by this class. The connection check
     * reads it to decide success.
     */
    boolean mIsReceivedState = false;
    /**
     * Set only by the task scheduled 1200 ms after the descriptor write, whatever the check's
     * outcome. A 0xB5 reply that arrives earlier still counts for the connection check but is not
     * passed to onPower.
     */
    boolean mIsAllowSendBattery = false; //当连接成功后才设置为true 允许发送battery

    BleNativeRBPDeviceCallback mDeviceCallback = null;//设备回调
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    BluetoothGattService mDeviceService = null;
    /**
     * Receives every command from sendData, while the setting code goes to
     * mGattCharacteristicSettingCode instead.
     */
    BluetoothGattCharacteristic mGattCharacteristicTrans = null; //发送数据
    BluetoothGattCharacteristic mGattCharacteristicSettingCode = null;

    /**
     * Chunk size used only by sendBigData. sendData separately refuses anything longer than 20
     * bytes, so each chunk fits in one write.
     */
    private int BLEPacketSize = 20;

    public BleNativeEnuoBPDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }//返回设备声明的通道ID

    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }

    /**
     * Asks the manager's update loop whether work must be handed to it.
     * onServicesDiscovered_mainThread uses the answer to decide between post and a direct call.
     */
    private synchronized boolean postNeeded() {
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        return loop.postNeeded();
    }

    private synchronized void post(Runnable runnable) {
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postIfNeeded(runnable);
    }

    private boolean postMainThreadNeeded() {
        UpdateLoop loop = mDeviceManager.getMainUpdateLoop();
        return loop.postNeeded();
    }

    private synchronized void postMainThread(Runnable runnable) {
        UpdateLoop loop = mDeviceManager.getMainUpdateLoop();
        loop.postIfNeeded(runnable);
    }

    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback callback) {
        // A callback that does not implement BleNativeRBPDeviceCallback throws ClassCastException
        // here. A null callback is accepted and silences every notification below, because each
        // use checks for null.
        mDeviceCallback = (BleNativeRBPDeviceCallback) callback;
    }



    @Override
    public void onServicesDiscovered_mainThread(final BluetoothGatt gatt, int status) {
        // Any non-success status skips all lookups and reports through uhOh. The lookups run in
        // order and stop at the first missing service or characteristic, so notifications are
        // enabled only when all four are found.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));
            if (mDeviceService == null) {
                mDeviceManager.uhOh(mDevice, "not get device server");
                return;
            }
            mNotifyCharacteristic = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_RECEIVE));
            if (mNotifyCharacteristic == null) {
                mDeviceManager.uhOh(mDevice, "not get device Characteristic");
                return;
            }
            mGattCharacteristicTrans = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SEND));
            if (mGattCharacteristicTrans == null) {
                mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                return;
            } else {
                // WRITE_TYPE_DEFAULT asks for a write with response from the device, unlike
                // WRITE_TYPE_NO_RESPONSE.
                mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            mGattCharacteristicSettingCode = mDeviceService.getCharacteristic(UUID.fromString(UUID_BTLE_SETTING_CODE));
            if (mGattCharacteristicSettingCode == null) {
                mDeviceManager.uhOh(mDevice, "not get send device Characteristic");
                return;
            } else {
                mGattCharacteristicSettingCode.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            
            // When postNeeded returns true, enabling notifications is queued on the update loop
            // through post; otherwise it runs at once on the calling thread.
            if (postNeeded() == true) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        enableNotification(gatt, true, mNotifyCharacteristic);
                    }
                });
            } else {
                enableNotification(gatt, true, mNotifyCharacteristic);
            }
        } else {
            mDeviceManager.uhOh(mDevice, "service status error:" + status);
        }
    }

    /**
     * The parameter of the same name hides the field, so the characteristic passed in is the one
     * configured. The startup sequence is scheduled only if the local registration, the descriptor
     * lookup and the descriptor write all succeed.
     */
    private void enableNotification(final BluetoothGatt gatt, boolean enable, final BluetoothGattCharacteristic mNotifyCharacteristic) {
        synchronized (this) {
            if (gatt == null) {
                Log.e(TAG, "");
                return;
            } else {
                // This only tells the local Android stack to deliver changes for the
                // characteristic. The device starts sending only after the descriptor write
                // further down.
                boolean isOK = gatt.setCharacteristicNotification(mNotifyCharacteristic, enable);
                if (!isOK) {
                    Log.e(TAG, "");
                    mDeviceManager.uhOh(mDevice, "set gatt notify error");
                    return;
                } else {
                    BluetoothGattDescriptor descriptor = mNotifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    if (descriptor == null) {
                        Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
                    } else {
                        // An exception while setting the descriptor value is reported through uhOh
                        // and ends the method before any write.
                        try {
                            descriptor.setValue(new byte[]{0, 1});
                        } catch (Exception e) {
                            mDeviceManager.uhOh(mDevice, "null exception");
                            return;
                        }
                        if (enable == true) {
                            Log.i(TAG, "enable notification");
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            Log.i(TAG, "disable notification");
                            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        // Android handles one GATT operation at a time, so a false result here
                        // means the request was not queued. The later commands then never run.
                        boolean isOk = gatt.writeDescriptor(descriptor);

                        // Every postDelay delay below counts from now on the same update loop, so
                        // the four tasks run about 600, 800, 1000 and 1200 ms after the descriptor
                        // write. That leaves a gap of at least 200 ms between the setting code,
                        // status, battery and check steps.
                        if (!isOk) {
                            Log.e(TAG, "write descriptor error");
                            mDeviceManager.uhOh(mDevice, "write descriptor error");
                            return;
                        } else {


                            //发送设置码
                            postDelay(new Runnable() {
                                @Override
                                public void run() {

                                    sendSettingCode();

                                }
                            }, 600);
                            
                            //发送设备已经连接
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "send status");
                                    sendStatusConnected();
                                }
                            }, 800);
                            //发送获取电量
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "send status");
                                    sendGetBatteryValue();
                                }
                            }, 1000);
                            //检查设备连接是否成功
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    // After this, battery replies reach onPower. The flag is set
                                    // before the check, so a reply that comes later than this
                                    // point is also forwarded.
                                    mIsAllowSendBattery = true;
                                    RNLog.d(TAG, "check connect state");
                                    // A failure is reported at once. On success the callback waits
                                    // another 1000 ms, about 2200 ms after the descriptor write,
                                    // before reporting.
                                    if (mIsReceivedState == false) {
                                        RNLog.d(TAG, "check error");
                                        if (null != mDeviceCallback) {
                                            postMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mDeviceCallback.onCheckConnectFinish(mDevice, false);
                                                }
                                            });
                                        }
                                    } else {
                                        RNLog.d(TAG, "check  ok");
                                        //回调连接成功
                                        postDelay(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (null != mDeviceCallback) {
                                                    postMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Reads the flag when the runnable runs. Nothing
                                                            // here sets it back to false, so after the check
                                                            // above this reports true.
                                                            mDeviceCallback.onCheckConnectFinish(mDevice, mIsReceivedState);
                                                        }
                                                    });

                                                }

                                            }
                                        }, 1000);
                                    }

                                }
                            }, 1200);


                        }
                        // Also reached when the descriptor is missing, so in that case the startup
                        // sequence is never scheduled.
                        return;
                    }
                }
            }
        }
    }


    /**
     * Synchronized with the senders, so a notification that arrives during sendBigData waits until
     * every chunk has been sent and its pauses have passed.
     */
    @Override
    public synchronized void receiveData(final BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        RNLog.d(TAG, "received data:" + Bytes2HexString(data, 0, data.length));
        handlerReceivedData(data);
    }

    /**
     * 命令发送
     *
     * @param value
     */
    private synchronized void sendData(byte[] value) {
        
        // Does nothing without a GATT connection. Payloads must be 1 to 20 bytes, and null, empty
        // or longer arrays are only logged. Nothing is retried when a write fails.
        if (mDevice.getDeviceConnect().getGatt() == null) {
           
        } else if (value == null || value.length <= 0 || value.length >= 21) {
            Log.i(TAG, "数据长度不在指定范围内");
        } else if (mGattCharacteristicTrans.setValue(value) && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans)) {
            Log.i(TAG, "send data OK");

        } else {
            // Reached when setValue fails or writeCharacteristic refuses the write, for example
            // while an earlier write is still pending.
            Log.i(TAG, "");
        }
    }

    /**
     * Splits the payload into ceil(length / 20) chunks and sends each through sendData with a 100
     * ms pause after each one. The monitor is held the whole time, blocking the other synchronized
     * methods. An empty array sends nothing, and a null array throws.
     */
    public synchronized void sendBigData(byte[] value) {
        // Integer division plus one for any remainder. A 45-byte payload gives 2 + 1 = 3 chunks,
        // and a 40-byte payload gives exactly 2.
        int cnt = value.length / BLEPacketSize + (value.length % BLEPacketSize > 0 ? 1 : 0);
        RNLog.d(TAG, "data length:" + value.length);
        RNLog.d(TAG, "big data length:" + cnt);
        for (int i = 0; i < cnt; i++) {

            // A full 20 bytes unless this chunk reaches the end. For 45 bytes, i = 2 gives 60 < 45
            // false, so len = 45 - 40 = 5. For 40 bytes, i = 1 gives 40 < 40 false, so len = 40 -
            // 20 = 20.
            int len = BLEPacketSize * i + BLEPacketSize < value.length ? BLEPacketSize : value.length - BLEPacketSize * i;
            RNLog.d(TAG, "data length:" + len);
            // Start and end offsets of the chunk. For the last chunk of a 45-byte payload these
            // are 40 and 45.
            byte[] sendData = ByteUtil.getByteArr(value, BLEPacketSize * i, BLEPacketSize * i + len);
            RNLog.d(TAG, "send data:" + Bytes2HexString(sendData, 0, sendData.length));
            sendData(sendData);
            try {
                // Spaces successive writes 100 ms apart on the calling thread. An interruption is
                // only logged, and the loop goes on with the next chunk.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                RNLog.d(TAG, "error:" + e);
                e.printStackTrace();
            }

        }

    }

    /**
     * 发送设置码
     */

    private synchronized void sendSettingCode(){
        // When the device is missing, uhOh receives a null device.
        if (mDevice ==null){
            mDeviceManager.uhOh(mDevice,"error");
            return;
        }
        byte[] serviceCmd = {};
        Log.i(TAG,""+serviceCmd.length );
        // Same 1-to-20-byte bound as sendData. Outside it, the method returns without a log or a
        // write.
        if (serviceCmd != null && serviceCmd.length > 0 && serviceCmd.length < 21) {
            // Writes to the setting-code characteristic found during service discovery rather than
            // to the command characteristic. This relies on the GATT connection still being there.
            if (mGattCharacteristicSettingCode.setValue(serviceCmd) && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicSettingCode)) {
                Log.i(TAG, "send data OK");
            } else {
                Log.i(TAG, "数据长度不在指定范围内");
            }
        }

    }
    /**
     * Sent by the 800 ms startup task. The device's 0xA0 reply is only logged by
     * handlerReceivedData.
     */
    private synchronized void sendStatusConnected() {
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }
    //开始测量
    public synchronized void sendStartTest(){
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }
    //停止测量
    public synchronized void sendStopTest(){
        // The device confirms stopping with a 0xB2 packet, which handlerReceivedData turns into
        // onStopTest.
        Log.i(TAG,"发送停止测量");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }
    /**发送获取电量**/
    public synchronized void sendGetBatteryValue() {
        Log.i(TAG,"");
                // The answer comes back as a 0xB5 packet whose byte 3 is the power value. It also
                // marks the connection as working for the 1200 ms check.
                byte[] serviceCmd = {};
        sendData(serviceCmd);
    }

    public synchronized void sendGetDeviceID() {
        Log.i(TAG,"获取DeviceID");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }

    //发送设备关机
    public synchronized void sendPowerOffDevice(){
        Log.i(TAG,"要求设备关机");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }
    //设置DeviceID
    public   synchronized void sendSetDeviceID(){
        Log.i(TAG,"设置DeviceID");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }
    public synchronized void searchSettingCode(){
        Log.i(TAG,"");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }

   //设置设备日期
    public synchronized void sendSetDeviceDate(){
        Log.i(TAG,"");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
   }
   //设置设备时间
    public synchronized void sendSetDeviceTime(){
        Log.i(TAG,"");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }
   //设置获取历史记录
    public synchronized void sendGetHistory(){
        Log.i(TAG,"");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }

    //发送关闭蓝牙
    public synchronized void sendTurnOffBT(){
        Log.i(TAG,"");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }

    /**
     * Builds a command, appends a one-byte checksum of its bytes and sends the result through
     * sendBigData, so it may exceed one 20-byte write.
     */
    public synchronized void sendSetDyBP(){
        Log.i(TAG,"");
        byte[] vedioCmd = {};
        // The checksum covers the command before the checksum byte is added.
        byte verfi=(byte)countVerify(vedioCmd);
        RNLog.d(TAG,""+countVerify(ByteUtil.getByteArr(vedioCmd,0,20)));
        byte[] cmd = {verfi};
        // The checksum becomes the last byte. For a command {0x10, 0x20}, countVerify gives 48,
        // and {0x10, 0x20, 0x30} is sent.
        vedioCmd=concat(vedioCmd,cmd);
        sendBigData(vedioCmd);

    }



    /**
     * Adds each byte as an unsigned value from 0 to 255 and keeps the sum mod 256. For {0xFF,
     * 0x02}, 255 + 2 = 257, giving 1. An empty array gives 0.
     */
    private int countVerify(byte[] byteList) {
        int value = 0;
        for (byte data : byteList) {
            value = value + (int) (data & 0xff);
        }

        return value % 256;
    }


    /**
     * Returns a new array holding first followed by second. For {1, 2} and {3} the result is {1,
     * 2, 3}. Either argument being null throws.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
    //延迟发送
    @Override
    public synchronized void postDelay(Runnable runnable, long delay) {
        // Schedules on the same update loop as post, not the main loop. Callers that report to the
        // callback wrap their work in postMainThread again.
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postDelay(runnable, delay);
    }


    //响应测量的值
    private synchronized void respondBP() {
        Log.i(TAG,"回应动态血压的值");
        byte[] serviceCmd = {};
        sendData(serviceCmd);
    }

    private synchronized void handlerReceivedData(final byte[] value) {
        // A valid packet has at least 4 bytes: the length byte at index 0, index 1, the command
        // code at index 2 and a first data byte at index 3.
        if(value.length < 4)//最短的长度是4
        {
            return;
        }
        // Byte 0 must equal the packet length. It is compared as a signed byte, so a 6-byte packet
        // needs value[0] == 6, and packets of 128 bytes or more can never match.
        if(value[0] !=value.length){
            Log.i(TAG,"指令长度不符");
            return;
        }
        // Masked to 0–255 so that codes such as 0xB1 compare as 177 instead of a negative byte.
        int cmdVersion = value[2]&0xff;
        switch (cmdVersion){
            case 0x55:
                Log.i(TAG,""+value[2]+" "+value[3]);
                break;
            //A0应答包
            case 0xA0:
                Log.i(TAG,"接收到连接状态");
                break;
                //B1开始测量
            case 0xB1:
                Log.i(TAG,"start test");
                if (mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onStartTest(mDevice);
                        }
                    });

                }
                break;
                //B2停止测量
            case 0xB2:
                Log.i(TAG,"stop test");
                if (mDeviceCallback !=null){
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onStopTest(mDevice);
                        }
                    });

                }
                break;
                //B3停止测量,开始归零
            case 0xB3:
                Log.i(TAG,"stop test start zero");
                break;
                //B4归零结束
            case 0xB4:
                Log.i(TAG,"stop test stop zero");
                Log.i(TAG,"start test");
                if (mDeviceCallback !=null){
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onStopZero(mDevice);
                        }
                    });

                }

                break;
                //B5应答电量
            case 0xB5:
                RNLog.d(TAG, "" + (value[3] & 0xff));
                // Any battery reply proves the device answers, whether or not the power is
                // forwarded below.
                mIsReceivedState = true;

                // Before the 1200 ms check task sets the flag, the power value is only logged.
                if (mIsAllowSendBattery == true) {
                    final int power = value[3] & 0xff;
                    if (null != mDeviceCallback) {
                        postMainThread(new Runnable() {
                            @Override
                            public void run() {

                                mDeviceCallback.onPower(mDevice, power);
                            }
                        });

                    }

                }
                break;
            case 0xB6:
                Log.i(TAG,""+value[3]+value[4]+value[5]);

                break;
                //B7测量过程数据
            case 0xB7:
                boolean isHeart=false;

                // Bit 0x10 of byte 3 is sent as the isHeart flag.
                if (((value[3] & 0xff) & (0x10)) == 0x10){
                    isHeart=true;
                }
                // The low four bits of byte 3 are the high part and byte 4 the low part of a
                // 12-bit value. Byte 3 = 0x11 and byte 4 = 0x2C give isHeart true and 1 × 256 + 44
                // = 300.
                int valueNum = ((value[3] & 0xff)&(0x0f) &0xff)*256+(value[4] & 0xff);

                Log.i(TAG,"blood value:"+valueNum+"  is heart:"+isHeart);
                final int finalValueNum = valueNum;
                final boolean finalIsHeart = isHeart;
                if (mDeviceCallback !=null){
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String , String> info = new HashMap<>();
                            info.put("value",""+ finalValueNum);
                            info.put("isHeart",""+ finalIsHeart);
                            mDeviceCallback.onProgressValue(mDevice,info);
                        }
                    });

                }
                break;
                //B8测量结果
            case 0xB8:
                isHeart=false;
                // Unlike the 0xB7 progress packet, the result packet carries the heart flag in bit
                // 0x80 of byte 3.
                if (((value[3] & 0xff) & (0x80)) == 0x80){
                    isHeart=true;
                }
                // Same 12-bit decoding as 0xB7. Byte 3 = 0x81 and byte 4 = 0x0A give isHeart true
                // and 1 × 256 + 10 = 266, with bits 4 to 7 excluded by the 0x0f mask.
                valueNum=((value[3] & 0xff)&(0x0f) &0xff)*256+(value[4] & 0xff);
                int diaValue = value[5] & 0xff; //舒张压
                // Read from bytes 5 and 6 as unsigned values. The packet's length byte must
                // therefore cover at least 7 bytes.
                int sysValue = value[6] & 0xff; //脉搏
                Log.i(TAG,"dia value:"+diaValue+" sys value:"+valueNum);
                Log.i(TAG,""+sysValue+"is heart:"+isHeart);
                final  int changeDiaValue =  diaValue ;
                final  int changeSysValue =  valueNum ;
                final  int changePulValue =  sysValue ;
                final boolean finalIsHeart1 = isHeart;
                if (mDeviceCallback != null) {
                    // Unlike the 0xB7 branch, the map is filled on the receiving thread before the
                    // runnable is posted.
                    final Map<String , String> info = new HashMap<>();
                    info.put("",""+changeDiaValue);
                    info.put("",""+changeSysValue);
                    info.put("",""+changePulValue);
                    info.put("isHeart",""+ finalIsHeart1);
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {

                            mDeviceCallback.onResult(mDevice,info);
                        }
                    });

                }

                break;
            //B9错误码
            case 0xB9:
                Log.i(TAG,"error:"+value[3]);
                String []errorType ={"测量不到有效脉搏","","测量结果数值有误","","测量中干预过多"};
                if (mDeviceCallback != null) {
                    final Map<String , String> info = new HashMap<>();
                    // Byte 3 is used as a signed value, so a code of 0x81 is reported as "-127".
                    // Being negative, it also gets an empty description.
                    info.put("errorCode",""+value[3]);
                    // 未知错误码不在表内时使用空描述
                    info.put("error",""+((value[3] >= 0 && value[3] < errorType.length) ? errorType[value[3]] : ""));
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onError(mDevice,info);
                        }
                    });

                }
                break;
            //BA设备关机
            case 0xBA:
                Log.i(TAG,"");
                if (mDeviceCallback != null) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onDeviceShutDown(mDevice);
                        }
                    });

                }
                break;
            //BB关机通知
            case 0xBB:
                Log.i(TAG,"");
                if (mDeviceCallback != null) {
                    final Map<String , String> info = new HashMap<>();
                    // The device's shutdown notice is passed to onError with the fixed code 101
                    // instead of a device-supplied code.
                    info.put("errorCode",""+ 101);
                    info.put("error","");
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceCallback.onError(mDevice,info);
                        }
                    });

                }
                break;
                //BC血压计时间设置
            case 0xBC:
                Log.i(TAG,"血压计时间设置成功");
                break;
            default:
                break;
        }


    }

    //返回给外部设备名称
    @Override
    public String getDeviceDisplayName() {
        return "攀高电子血压计";
    }


    @Override
    public boolean disableNotifications() {
        // Returns false when the connection, the GATT object or the notify characteristic is
        // missing, or when the local disable fails or the descriptor is absent. Otherwise it
        // returns the result of the descriptor write.
        boolean isOK = false;
        BleDeviceConnect connect = mDevice.getDeviceConnect();
        if (connect == null) {
            return isOK;
        }
        BluetoothGatt gatt = connect.getGatt();
        if (gatt == null || mNotifyCharacteristic == null) {
            return isOK;
        }

        //取消打开Gatt时设置的监听
        boolean isSuccess = gatt.setCharacteristicNotification(mNotifyCharacteristic, false);
        // When the local disable fails, the descriptor is not written, so the device may keep
        // sending notifications.
        if (isSuccess) {
            BluetoothGattDescriptor descriptor = mNotifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            if (descriptor != null) {
                Log.i(TAG, "disable notification");
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                //更新远程端点的描述符的值
                isOK = gatt.writeDescriptor(descriptor);
                // True means only that Android queued the descriptor write, not that the device
                // has confirmed it.
                return isOK;
            }
        }
        return isOK;
    }


 
}
