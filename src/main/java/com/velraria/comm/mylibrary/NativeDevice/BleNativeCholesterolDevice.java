/*
 * Reads lipid results from a Bluetooth LE meter and hands them to a registered callback. After
 * service discovery it picks the characteristics with the receive UUID. If the device is not yet
 * bonded, it only issues a read. Otherwise it enables notifications through the standard
 * configuration descriptor, queued on the manager's update loop when needed. Notified packets are
 * decoded as UTF-8 and added to a text buffer until a packet ends with two line-break pairs. The
 * buffer is then split into lines, four values are cut out, and they are delivered on the
 * manager's main loop.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.velraria.comm.mylibrary.BleDevice;
import com.velraria.comm.mylibrary.BleDeviceConnect;
import com.velraria.comm.mylibrary.BleDeviceManager;
import com.velraria.comm.mylibrary.UpdateLoop;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;

public class BleNativeCholesterolDevice extends BleNativeDevice{

    private String TAG = "BLE_CHOLESTEROL_DEVICE";
    /**
     * The service UUID is looked up on discovery. The receive UUID below names the characteristic
     * used both for notifications and for writes.
     */
    public static final String UUID_BTLE_SERVICE = "C14D2C0A-401F-B7A9-841F-E2E93B80F631";
    public static final String UUID_BTLE_RECEIVE = "81eb77bd-89b8-4494-8a09-7f83d986ddc7";
    /**
     * Standard client characteristic configuration descriptor (0x2902), written to switch
     * notifications on or off.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    BleDevice mDevice = null;
    BleDeviceManager mDeviceManager = null;
    BleNativeCholesterolDeviceCallback mDeviceCallback = null;
    /**
     * Both characteristic fields stay null until service discovery fills them. sendData and
     * disableNotifications rely on them having been found.
     */
    BluetoothGattCharacteristic mNotifyCharacteristic = null;
    BluetoothGattService mDeviceService = null;
    BluetoothGattCharacteristic mGattCharacteristicTrans = null;
    boolean mIsGetWriteDescription = false;
    private Timer mCheckTimer;

    public BleNativeCholesterolDevice(BleDevice device, BleDeviceManager deviceManager) {
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }
    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }

    /**
     * Returns true when work must be handed to the manager's update loop instead of running on the
     * current thread. post then queues the runnable only if that is still needed.
     */
    private boolean postNeeded() {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable runnable) {
        UpdateLoop loop = mDeviceManager.getUpdateLoop();
        loop.postIfNeeded(runnable);
    }

    /**
     * The same pair for the manager's main loop, which is used only to deliver results to the
     * callback.
     */
    private boolean postMainThreadNeeded() {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable runnable) {
        UpdateLoop loop = mDeviceManager.getMainUpdateLoop();
        loop.postIfNeeded(runnable);
    }

    /**
     * The cast means any callback not implementing BleNativeCholesterolDeviceCallback fails here
     * with a ClassCastException.
     */
    @Override public void setNativeDeviceCallback(BleNativeDeviceCallback callback) {
        mDeviceCallback = (BleNativeCholesterolDeviceCallback) callback;
    }

    @Override public void setIsGetWriteDescription(BluetoothGatt gatt,boolean set) {
        Log.i(TAG, "set WriteDescription"+set);
        mIsGetWriteDescription = set;
    }

    @Override
    public void onServicesDiscovered_mainThread(final BluetoothGatt gatt, int status) {
        Log.i(TAG, "找到服务,开始处理"+status);

        if (status == BluetoothGatt.GATT_SUCCESS){
            mDeviceService = gatt.getService(UUID.fromString(UUID_BTLE_SERVICE));

            if(mDeviceService == null){
                mDeviceManager.uhOh(mDevice,"not get device server");

            }else {

                // Each characteristic with the receive UUID is tested twice by property bit. A
                // readable one becomes the notify characteristic, and a write-without-response one
                // the transmit characteristic, so a single characteristic can fill both fields. A
                // later match overwrites an earlier one. The calling thread sleeps 200 ms for
                // every characteristic listed.
                for (BluetoothGattCharacteristic characteristic: mDeviceService.getCharacteristics()) {
                    //找到读属性
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UUID uuidTrans = UUID.fromString(UUID_BTLE_RECEIVE);

                    if (characteristic.getUuid().equals(uuidTrans)){
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                            Log.i(TAG, "找到读属性");
                            mNotifyCharacteristic = characteristic;
                        }
                    }

                    //找到写属性
                    if (characteristic.getUuid().equals(uuidTrans)){
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                            Log.i(TAG, "找到写属性");
                            mGattCharacteristicTrans = characteristic;
                        }
                    }


                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // When the device is not bonded, only a read of the notify characteristic is
                // issued here and notifications are not enabled on this pass; without that
                // characteristic the device is dropped below.
                if (mNotifyCharacteristic != null && mDevice.getBluetoothDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
                    Log.i(TAG,"还没绑定,绑定后再进行");
                    gatt.readCharacteristic(mNotifyCharacteristic);
                }else{
                    //是否特征属性
                    if(mNotifyCharacteristic == null) {
                        mDeviceManager.uhOh(mDevice,"not get send device Characteristic");
                    }else{
                        // Forces write-without-response so that writeCharacteristic in sendData
                        // does not wait for an acknowledgement.
                        if (mGattCharacteristicTrans != null) mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Enabling notification is queued on the update loop when one is required,
                        // and otherwise runs directly on this thread.
                        if(postNeeded()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    enableNotification(gatt,true,mNotifyCharacteristic);
                                }
                            });
                        }
                        else{
                            enableNotification(gatt,true,mNotifyCharacteristic);
                        }

                    }
                }
            }
        }else{
            // Any status other than success drops the device without touching the characteristic
            // fields.
            mDeviceManager.uhOh(mDevice,"service status error:"+status);

        }




    }



    /**
     * Switches local notification delivery for the characteristic, then writes the configuration
     * descriptor so the device itself starts or stops sending. A refused local switch, an
     * exception while setting the value or a refused descriptor write reports the device through
     * uhOh. A missing descriptor is only logged, and no write is made.
     */
    private void enableNotification(BluetoothGatt gatt, boolean enabled,BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            Log.e(TAG, "gatt 为空");
        } else{
            if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
                Log.e(TAG, "设置Gatt失败");
                mDeviceManager.uhOh(mDevice,"set gatt notify error");
                return;
            }
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            if (clientConfig == null) {
                Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
            } else {
                try{
                    // The first value set here is replaced by the standard enable or disable value
                    // below before anything is written. Its role is that a throw at this point
                    // ends the method as a device failure.
                    clientConfig.setValue(new byte[]{0x00,0x01});

                }catch (Exception e){
                    mDeviceManager.uhOh(mDevice,"null exception");
                    return;
                }


                if (enabled) {
                    Log.i(TAG, "enable notification");
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    Log.i(TAG, "disable notification");
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                // writeDescriptor only starts an asynchronous request, so false means it could not
                // be started.
                if (!gatt.writeDescriptor(clientConfig)) {
                    Log.e(TAG, "write descriptor error");
                    mDeviceManager.uhOh(mDevice,"write descriptor error");
                }
            }
        }
    }

    /**
     * Sends only payloads of 1 to 20 bytes. Null, empty or longer arrays are ignored without a log
     * line. mGattCharacteristicTrans must have been found during discovery. A value or write that
     * is refused is logged with the same message as a length problem.
     */
    private void sendData(byte[] out) {
        if (out != null && out.length > 0 && out.length < 21) {
            boolean success = false;
            success = mGattCharacteristicTrans.setValue(out);
            if (success && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans)) {
                Log.d(TAG, "send data OK");
            } else {
                Log.d(TAG, "数据长度不在指定范围内");
            }
        }
    }

    /**
     * Entry point for each notified or read value: the characteristic's current bytes are passed
     * on to be buffered.
     */
    public void receiveData(BluetoothGattCharacteristic characteristic){
            byte[] data = characteristic.getValue();
            getXuezhiData(data);
    }

    /**
     * Accumulates decoded text across packets until an end marker arrives. It is cleared after
     * every complete record, including one that is dropped.
     */
    private String mXuezhiValue = "";
    private void getXuezhiData(byte[] data) {
       Log.e(TAG, "血脂数据:" + Bytes2HexString(data, 0, data.length));
        try {
            // If decoding throws, this packet's text is lost, but the end-marker test below still
            // runs on its raw bytes.
            String value = new String(data,"UTF-8");
            mXuezhiValue += value;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Log.d(TAG, mXuezhiValue);
        // The end marker must lie wholly within the current packet: its last four bytes are CR LF
        // CR LF or LF CR LF CR. For example, a packet ending 0D 0A 0D 0A completes the record.
        // Packets shorter than four bytes are only appended.
        int nLoop = data.length;
        if (nLoop >= 4){
              if ((data[nLoop - 2] == 0x0D && data[nLoop - 1] == 0x0A && data[nLoop - 4] == 0x0D && data[nLoop - 3] == 0x0A)
                    || (data[nLoop - 2] == 0x0A && data[nLoop - 1] == 0x0D && data[nLoop - 4] == 0x0A && data[nLoop - 3] == 0x0D))
            {
              final String[] myDataArray = getValue(mXuezhiValue);
                // A record of fewer than seven lines holds no values: it is dropped.
                if (myDataArray == null) { mXuezhiValue = ""; return; }
                Log.d(TAG, "chol" + myDataArray[0]);
                Log.d(TAG, "hdl" + myDataArray[1]);
                Log.d(TAG, "trig" + myDataArray[2]);
                Log.d(TAG, "ldl" + myDataArray[3]);
                // Clearing before dispatch lets the next packets start a new record while the
                // callback is still pending.
                mXuezhiValue = "";
                //回调输出数据
                if(postMainThreadNeeded()) {
                    postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) mDeviceCallback.onResult(mDevice, myDataArray);
                        }
                    });
                }
                else if (mDeviceCallback != null) {
                    mDeviceCallback.onResult(mDevice, myDataArray);
                }



            }
        }

    }

    /**
     * Per-call scratch fields: getValue replaces both arrays on every call.
     */
    String[] dataString = null;
    String[] dataString2 = null;
    private boolean dataR;
    private String[] getValue(String string) {
        String chol = "";
        String hdl = "";
        String trig = "";
        String ldl = "";
        String[] splitchol;
        String[] splithdl;
        String[] splittrig;
        String[] splitldl;
        // Lines are split on LF only, so any CR stays at the end of each line.
        dataString = string.split("\n");
        dataString2 = new String[7];

        Log.e("text", string);
        Log.e("dataString", String.valueOf(dataString.length));

        if (dataString.length >= 7) {


            chol = dataString[2];
            hdl = dataString[3];
            trig = dataString[4];
            ldl = dataString[6];

            splitchol = chol.split("mg");
            splithdl = hdl.split("mg");
            splittrig = trig.split("mg");
            splitldl = ldl.split("mg");

            splitchol = splitchol[0].split(":");
            splithdl = splithdl[0].split(":");
            splittrig = splittrig[0].split(":");
            splitldl = splitldl[0].split(":");

            dataString2[0] = splitchol[1];
            dataString2[1] = splithdl[1];
            dataString2[2] = splittrig[1];
            dataString2[3] = splitldl[1];

            dataR = true;

        } else if (dataString != null && dataString2 != null) {
            dataString = null;
            dataString2 = null;
        }
        return dataString2;
    }


    /**
     * Computes a 16-bit CRC using the reflected polynomial 0xA001 over the list, starting from
     * uiStart. For example, start 0xFFFF with byte 0x01 gives a low byte of 0xFE and a value of
     * 0xFFFE before the shifts.
     */
    private int uiCRC16(int uiStart, ArrayList<Byte> pucBuffer) {
        int ucSaveLO;
        int wCrc16 = uiStart;
        for (int k = 0; k < pucBuffer.size(); k++) {
            // A byte equal to 6 ends the input, and it is not included in the result.
            if(pucBuffer.get(k) == 6) {
                break;
            }
            // only the low byte is mixed with the data byte, the high byte is kept
            int wCrc16Lo = (wCrc16 ^ pucBuffer.get(k)) & 0xFF;
            wCrc16 = (wCrc16 & 0xFF00) + wCrc16Lo;
            // Dividing the non-negative value by 2 is a right shift. When the bit shifted out was
            // 1, the polynomial is applied, and results stay within 16 bits for a 16-bit start.
            for (int i = 0; i < 8; i++) {
                ucSaveLO = wCrc16 & 0x01;
                wCrc16 /= 2;
                if (ucSaveLO == 1) {
                    wCrc16 ^= 0xA001;
                }
            }
        }
        return (wCrc16);
    }

    public interface BleNativeCholesterolDeviceCallback extends BleNativeDeviceCallback {
        void onResult(BleDevice device, String[] data);
    }
    /**
     * Returns true only when the connection, the GATT, the notify characteristic, the local
     * switch, the descriptor and the write request all succeed. It does not call uhOh on failure.
     */
    public boolean disableNotifications() {

        boolean success = false;
        BleDeviceConnect connect = mDevice.getDeviceConnect();
        if (connect != null) {
            BluetoothGatt gatt = connect.getGatt();
            if (gatt != null && mNotifyCharacteristic != null) {
                if (gatt.setCharacteristicNotification(mNotifyCharacteristic, false)) {
                    BluetoothGattDescriptor clientConfig = mNotifyCharacteristic
                            .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    if (clientConfig != null) {
                        Log.i(TAG, "disable notification");
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        success = gatt.writeDescriptor(clientConfig);
                    }
                }
            }
        }
        return success;
    }

}
