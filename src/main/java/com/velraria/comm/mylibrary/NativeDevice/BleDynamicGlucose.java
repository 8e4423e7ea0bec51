/*
 * Drives one continuous glucose monitor over Bluetooth LE: it finds the link characteristic, turns
 * on notifications, writes command packets and turns each notification into callbacks. Outgoing
 * calls go through sendRequest, which records the request and reply codes in this object before
 * writing; incoming packets pass through receiveData, where checkReturn screens them,
 * getReturnData splits them into header and payload, and a switch on the last request code picks
 * the parser. Live 9-byte samples and bulk history data are handled inside checkReturn itself,
 * with bulk bytes gathered in elList and numbered by mProgressIndex. Results reach the caller
 * through BleNativeDYDeviceCallback, posted to the device manager's update loop.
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
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.RequestBean;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.ResponseBean;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.THStatus;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.constants.Command;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.constants.RequestCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OBJCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OPCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.util.DataFormatUtil;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.util.ResponseAnalysis;
import com.velraria.comm.mylibrary.RNLog;
import com.velraria.comm.mylibrary.UpdateLoop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class BleDynamicGlucose extends BleNativeDevice {
    private String TAG = "BLE_DY_GLU";
    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor (0x2902); writing this
     * descriptor is what tells the peripheral to send notifications, while
     * setCharacteristicNotification only turns on local delivery.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    private BleDevice mDevice = null;
    private BleDeviceManager mDeviceManager = null;

    private static final String UUID_BTLE_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String UUID_BTLE_RECEIVE =  "0000ffe1-0000-1000-8000-00805f9b34fb" ;
    private static final String UUID_BTLE_SEND    =  "0000ffe1-0000-1000-8000-00805f9b34fb" ;


    private String emitterCode = "00000";
    byte[] mDataList = new byte[]{};

    /**
     * Kept per device. The most recent sendRequest on this device decides how each later
     * notification from it is read in checkReturn, getReturnData and receiveData.
     */
    private int requestInt = 0;
    /**
     * Set before the write is tried, so a failed send still changes how later packets are parsed.
     */
    private int requestCode = 0;

    private static int queId = -1;

    BleDynamicGlucose(BleDevice d, BleDeviceManager dm) {
        this.mDevice = d;
        this.mDeviceManager = dm;
    }

    /**
     * This device's byte buffer for bulk replies to request codes 4, 12 and 13, emptied by each
     * sendRequest. Only an even number of bytes is taken out each time, and an odd trailing byte
     * waits for the next packet. For example, 7 bytes arrive: 6 are removed and 1 stays. If 9 more
     * arrive, the 10 bytes left are all removed.
     */
    protected LinkedList<Byte> elList = new LinkedList<>();

    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }

    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }


    private boolean postNeeded() {
        return this.mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable r) {
        UpdateLoop h = this.mDeviceManager.getUpdateLoop();
        h.postIfNeeded(r);
    }

    private boolean postMainThreadNeeded() {
        return this.mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable r) {
        UpdateLoop h = this.mDeviceManager.getMainUpdateLoop();
        h.postIfNeeded(r);
    }

    /**
     * Every use of this field checks it for null inside the posted Runnable, at run time, so
     * clearing it also drops results that are already queued.
     */
    private BleNativeDYDeviceCallback mDeviceCallback = null;
    /**
     * The lookup loop reassigns this field for each service it scans, so it is null after a scan
     * that found no matching characteristic.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic = null;

    /**
     * Extends both parent interfaces, and onGetSn and onGetVersion, called in this class, come
     * from them. Every method here receives the BleDevice this instance was built with.
     */
    public interface BleNativeDYDeviceCallback extends BleNativeDeviceCallback, BleDGType2Device.BleNativeDYDeviceCallback {
        void onStartMonitor(BleDevice d, Boolean isSuc);
        void onStopMonitor(BleDevice d, Boolean isSuc);
        void onGetMonitorStatus(BleDevice d, Boolean isStartMonitor);
        void onGetAllDataCount(BleDevice d, int allCount);
        void onAuthenticated(BleDevice d, Boolean isSuc);
        void onCreatedChannel(BleDevice d);
        void onUpdateNewData(BleDevice d, int index, Double eleValue);
        void onGetProgressData(BleDevice d, Double[] values, int progressIndex);
        void onGetName(BleDevice d, String name);
        void onGetBattery(BleDevice d, Double value);
    }

    /**
     * The cast throws ClassCastException for any callback that does not implement
     * BleNativeDYDeviceCallback, so callers must pass this subtype.
     */
    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback) {
        this.mDeviceCallback = (BleNativeDYDeviceCallback) deviceCallback;
    }

    @Override
    public String getConnectedStatus() {
        return this.connectedStatus;

    }

    /**
     * 蓝牙连接，服务建立回调
     *
     * @param gatt
     * @param iStatus
     */
    @Override
    public void onServicesDiscovered_mainThread(final BluetoothGatt gatt, int iStatus) {
        // Sets status CREATING_CHANNEL, then takes the first service that holds the characteristic
        // looked up below and uses it both to send and to receive. When no service has it, nothing
        // else happens: the status stays CREATING_CHANNEL, no callback fires and sends fail later
        // in sendTHData.
        RNLog.d(TAG, "找到服务,开始处理");
        connectedStatus = "CREATING_CHANNEL";
        if(iStatus == BluetoothGatt.GATT_SUCCESS) {
            // 1. get services 获得所有服务
            List<BluetoothGattService> gattServices = gatt.getServices();
            Iterator<BluetoothGattService> iterator = gattServices.iterator();

            //2.获得我们想要的  serviceUuid
            while(iterator.hasNext()) {
                BluetoothGattService INFOservice = iterator.next();
                //3. 在service中找到 服务里面具体接口  Characteristic
                mNotifyCharacteristic = INFOservice.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
                if(mNotifyCharacteristic != null) {
                    // With this write type the device sends no write acknowledgement, so a true
                    // result from writeCharacteristic only means the write was queued.
                    mNotifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                    //4. 监听
                    mGattCharacteristicTrans = mNotifyCharacteristic;
                    // When posting is needed, enabling notifications and moving to CREATED_CHANNEL
                    // run later on the update loop; otherwise they run inline. In both branches
                    // the status changes only if a callback is set.
                    if (postNeeded()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                enableNotification(gatt, true, mNotifyCharacteristic);
                                if (mDeviceCallback != null) {
                                    connectedStatus = "CREATED_CHANNEL";
                                    mDeviceCallback.onCreatedChannel(mDevice);
                                }
                            }
                        });
                    } else {
                        enableNotification(gatt, true, mNotifyCharacteristic);
                        if (mDeviceCallback != null) {
                            connectedStatus = "CREATED_CHANNEL";
                            mDeviceCallback.onCreatedChannel(mDevice);
                        }
                    }
                    // Stops at the first service that matches, so later services are never
                    // examined.
                    break;
                }
            }

        } else {
            // A failed discovery is reported to the manager, and connectedStatus is left at
            // CREATING_CHANNEL.
            mDeviceManager.uhOh(mDevice, "service status error:" + iStatus);
        }

    }
    /**
     * 开启通知
     * 设置通知，本质上是设置Description一对值，UUID和开关
     * @param gatt
     * @param enable
     * @param characteristic
     */
    private void enableNotification(BluetoothGatt gatt, boolean enable, BluetoothGattCharacteristic characteristic) {

        // Three steps in order: local notification routing, then the descriptor value, then the
        // descriptor write. A failure at routing, the first value set or the write is reported
        // with uhOh; a missing gatt is only logged.
        if (gatt == null) {
            Log.e(TAG, "gatt 为空");
            return;
        }

        if(!gatt.setCharacteristicNotification(characteristic, enable)) {
            Log.e(TAG, "设置Gatt失败");
            mDeviceManager.uhOh(mDevice, "set gatt notify error");
            return;
        }

        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));

        // Returns without uhOh, so the caller still reports CREATED_CHANNEL even though the
        // descriptor was never written.
        if(clientConfig == null) {
            Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
            return;
        }


        try{
            // This first value is overwritten below; an exception here goes to uhOh and skips the
            // descriptor write.
            clientConfig.setValue(new byte[]{0, 1});
        }catch (Exception e){
            mDeviceManager.uhOh(mDevice, "null exception");
            return;
        }

        if(enable) {
            Log.i(TAG, "enable notification");
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            Log.i(TAG, "disable notification");
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        // A true result only means the descriptor write was started; the outcome arrives later
        // through the GATT callback.
        if(!gatt.writeDescriptor(clientConfig)) {
            Log.i(TAG, "write descriptor error");
            mDeviceManager.uhOh(mDevice, "write descriptor error");
        }
        return;



    }
    // 发送字节
    private void sendData(byte[] data)
    {
        // Writes only payloads of 1 to 20 bytes, the payload room of a default BLE MTU; null,
        // empty or longer arrays are dropped without a log.
        if (data != null && data.length > 0 && data.length < 21)
        {
            if (mGattCharacteristicTrans.setValue(data)
                    && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans))
            {
                Log.d(TAG,"send data OK");
            }
            else
            {
                Log.d(TAG,"数据长度不在指定范围内");
            }
        }
    }

    /**
     * Runs on the same instance lock as the synchronized request methods, so requestCode cannot
     * change while a packet is being handled. Packets that checkReturn rejects, including live
     * samples and bulk data it has already dispatched, never reach the switch.
     */
    @Override
    public synchronized void receiveData(BluetoothGattCharacteristic gattCharacteristic) {
        RNLog.d(TAG, "received datarequest:" + this.requestCode);
        if (checkReturn(gattCharacteristic)) {
            ResponseBean ret = getReturnData(gattCharacteristic);

            if (ret != null) {

                Integer intRet = null;
                // Chooses the parser from the last request sent, not from the obj code in the
                // packet, so a late reply to an earlier request is parsed as if it answered the
                // current one.
                switch (requestCode) {
                    case RequestCode.MONITOR_STOP: {
                        RNLog.d(TAG, "Bt4Th-stopMonitor:" + ret);

                        Boolean rtn = ResponseAnalysis.booleanAnalysis(ret, OPCode.SET, OBJCode.MONITOR);
                        RNLog.d(TAG, "Bt4Th-stopMonitor:" + rtn);
                        final Boolean isSuc = rtn;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onStopMonitor(mDevice, isSuc);
                                }
                            }
                        });
                        break;
                    }
                    case RequestCode.MONITOR_START: {
                        RNLog.d(TAG, "Bt4Th-startMonitor:" + ret);
                        Boolean rtn = ResponseAnalysis.booleanAnalysis(ret, OPCode.SET, OBJCode.MONITOR);
                        final Boolean isSuc = rtn;
                        RNLog.d(TAG, "Bt4Th-startMonitor:" + rtn);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onStartMonitor(mDevice, isSuc);
                                }
                            }
                        });
                        break;
                    }

                    case RequestCode.MONITOR_STATUS:
                        // A packet whose obj byte did not map to an OBJCode is skipped here, with
                        // no callback.
                        if (ret.getObjCode() != null) {
                            RNLog.d(TAG, "Bt4Th-getMonitorStatus:" + ret);
                            Boolean rtn = ResponseAnalysis.intToBooleanAnalysis(ret, OPCode.GET, OBJCode.MONITOR);
                            final Boolean isStartMonitor = rtn;
                            RNLog.d(TAG, "Bt4Th-getMonitorStatus:" + rtn);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDeviceCallback != null) {
                                        mDeviceCallback.onGetMonitorStatus(mDevice, isStartMonitor);
                                    }
                                }
                            });
                        }

                        break;

                    // Reads the raw bytes rather than the parsed ResponseBean, little-endian over
                    // bytes 1 and 2, divided by 100.
                    case 15: {
                        final byte[] data = gattCharacteristic.getValue();
                        RNLog.d(TAG, "Bt4Th-getBattery:" + ByteUtil.byteArrToHexString(data));
                        // Example: data[1]=0x2C (44) and data[2]=0x01 give 44 + 1*256 = 300,
                        // reported as 3.0. At least 3 bytes must be present.
                        final Double value = ((data[1] & 0xff) + (data[2] & 0xff) * 256) / 100.0;

                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onGetBattery(mDevice, value);
                                }
                            }
                        });
                        break;
                    }

                    case RequestCode.AC: {
                        RNLog.d(TAG, "Bt4Th-getAllDataCount:" + ret);
                        Integer[] intRets = ResponseAnalysis.intAnalysis(ret, OPCode.GET, OBJCode.AC);
                        if (intRets != null) {
                            // Only the first parsed integer is used as the count; if parsing gives
                            // null, the case breaks with no callback.
                            intRet = intRets[0];
                        }
                        RNLog.d(TAG, "Bt4Th-getAllDataCount:" + intRet);
                        if (intRet == null) break;
                        final int allCount = intRet;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onGetAllDataCount(mDevice, allCount);
                                }
                            }
                        });
                        break;
                    }

                    // Only the acknowledgement is logged here; the data itself arrives as bulk
                    // packets that checkReturn collects.
                    case RequestCode.AD: {
                        RNLog.d(TAG, "Bt4Th-getAllData:" + ret);
                        Boolean rtn = ResponseAnalysis.booleanAnalysis(ret, OPCode.GET, OBJCode.AD);
                        RNLog.d(TAG, "Bt4Th-getAllData:" + rtn.toString());
                        break;
                    }

                    case RequestCode.GET_NAME: {
                        RNLog.d(TAG, "Bt4Th-getName:" + ret);
                        final String strASCIIRet = ResponseAnalysis.stringASCIIAnalysis(ret, OPCode.GET, OBJCode.NAME);
                        RNLog.d(TAG, "Bt4Th-getName:" + strASCIIRet);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onGetName(mDevice, strASCIIRet);
                                }
                            }
                        });
                        break;
                    }

                    case RequestCode.GET_MAXNUM: {
                        RNLog.d(TAG, "Bt4Th-getMaxNumber:" + ret);
                        Integer[] intRets = ResponseAnalysis.intAnalysis(ret, OPCode.GET, OBJCode.MAXNUM);
                        // intRet is still null in this case, so a failed parse logs null and
                        // nothing is reported.
                        Integer maxNumber = intRets != null ? intRets[0] : intRet;
                        RNLog.d(TAG, "Bt4Th-getMaxNumber:" + maxNumber);
                        break;
                    }

                    case RequestCode.CON_DIS: {
                        RNLog.d(TAG, "Bt4Th-disConnection:" + ret);
                        Boolean rtn = ResponseAnalysis.booleanAnalysis(ret, OPCode.SET, OBJCode.CON_DIS);
                        RNLog.d(TAG, "Bt4Th-disConnection:" + rtn);
                        break;
                    }

                    case RequestCode.GET_SN: {
                        RNLog.d(TAG, "Bt4Th-getSn:" + ret);
                        final String strASCIIRet = ResponseAnalysis.stringASCIIAnalysis(ret, OPCode.GET, OBJCode.SN);
                        RNLog.d(TAG, "Bt4Th-getSn:" + strASCIIRet);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onGetSn(mDevice, strASCIIRet);
                                }
                            }
                        });
                        break;
                    }

                    case RequestCode.GET_VERSION: {
                        RNLog.d(TAG, "Bt4Th-getVersion:" + ret);
                        final String strASCIIRet = ResponseAnalysis.stringASCIIAnalysis(ret, OPCode.GET, OBJCode.VERSION);
                        RNLog.d(TAG, "Bt4Th-getVersion:" + strASCIIRet);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onGetVersion(mDevice, strASCIIRet);
                                }
                            }
                        });
                        break;
                    }

                    case RequestCode.AUTHO: {
                        RNLog.d(TAG, "Bt4Th-doAuthorization:" + ret);
                        Boolean rtn = ResponseAnalysis.booleanAnalysis(ret, OPCode.GET, OBJCode.AUTHO);
                        final Boolean isSuc = rtn;
                        RNLog.d(TAG, "Bt4Th-doAuthorization:" + rtn);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    // The status changes only when a callback is set, and on the
                                    // update loop, so a reader on another thread may briefly still
                                    // see START_AUTHORIZATION.
                                    if (isSuc) {
                                        connectedStatus = "AUTHORIZATION_SUCCESSFUL";
                                    } else {
                                        connectedStatus = "AUTHORIZATION_FAILED";
                                    }
                                    mDeviceCallback.onAuthenticated(mDevice, isSuc);
                                }
                            }
                        });
                        break;
                    }

                    case RequestCode.GET_RECORD: {
                        RNLog.d(TAG, "Bt4Th-getRecord:" + ret);
                        // Status records, like the NDFI and ADFI acknowledgements below, are only
                        // logged; no callback is made for them.
                        THStatus[] statusRets = ResponseAnalysis.statusAnalysis(ret, OPCode.GET, OBJCode.RECORD);
                        RNLog.d(TAG, "Bt4Th-getRecord:" + statusRets);
                        break;
                    }

                    case RequestCode.NDFI: {
                        RNLog.d(TAG, "Bt4Th-getNumberDataFromIndex:" + ret);
                        double[] eleRets = ResponseAnalysis.electricAnalysis(ret, OPCode.GET, OBJCode.NDFI);
                        RNLog.d(TAG, "Bt4Th-getNumberDataFromIndex:" + Arrays.toString(eleRets));
                        break;
                    }

                    case RequestCode.ADFI: {
                        RNLog.d(TAG, "Bt4Th-getAllDataFromIndex:" + ret);
                        double[] eleRets = ResponseAnalysis.electricAnalysis(ret, OPCode.GET, OBJCode.ADFI);
                        RNLog.d(TAG, "Bt4Th-getAllDataFromIndex:" + Arrays.toString(eleRets));
                        break;
                    }
                }
            }else {
                RNLog.d(TAG, "no respond");
            }

        }

    }


    /**
     * Widens a signed byte to 0..255, e.g. (byte) 0xFF, which is -1, becomes 255.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Checks a frame of at least 16 bytes: CRC-16 with seed 0xffff over bytes 4 to 13, compared
     * with the little-endian value in bytes 14 (low) and 15 (high). Shorter arrays throw
     * ArrayIndexOutOfBoundsException from the copy or the reads.
     */
    public static boolean checkedCommandCRC(final byte[] receiveBuffer) {
        byte[] buffer = new byte[10];
        System.arraycopy(receiveBuffer, 4, buffer, 0, 10);
        int crcValue = BleDeviceCRC.calcCrc16(buffer, 0, buffer.length, 0xffff);
        // Example: byte 15 = 0x12 and byte 14 = 0x34 give 18*256 + 52 = 4660 (0x1234), which must
        // equal crcValue for the check to pass.
        long highCrcValue = (byteToInt(receiveBuffer[15])) * 256L;
        long sumCrcValue = highCrcValue + byteToInt(receiveBuffer[14]);
        if (sumCrcValue == crcValue) {
            return true;
        }
        return false;
    }

    @Override
    public String getDeviceDisplayName() {
        return "动态血糖仪";
    }

    BluetoothGattService mDeviceService = null;

    /**
     * The same characteristic object as mNotifyCharacteristic once discovery has run; null before
     * that.
     */
    private BluetoothGattCharacteristic mGattCharacteristicTrans = null;

    /**
     * 通知取消
     * @return
     */
    @Override
    public boolean disableNotifications() {
        // Undoes enableNotification for the characteristic found in discovery. Returns false when
        // the connection, gatt, characteristic or descriptor is missing, or when either the local
        // switch or the descriptor write is refused.
        BleDeviceConnect connect = mDevice.getDeviceConnect();
        if (connect == null)
            return false;

        BluetoothGatt gatt = connect.getGatt();
        if (gatt == null)
            return false;

        if (mNotifyCharacteristic == null)
            return false;

        boolean ok = false;
        if (gatt.setCharacteristicNotification(mNotifyCharacteristic, false)) {
            BluetoothGattDescriptor clientConfig = mNotifyCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            if (clientConfig != null) {
                Log.i(TAG, "disable notification");
                clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                ok = gatt.writeDescriptor(clientConfig);
            }

        }

        return ok;
    }

    /**
     * Records the request, clears the bulk buffer, then writes. Returns true only when
     * writeCharacteristic accepted the packet; a write that returns false or throws gives false.
     */
    public boolean sendRequest(RequestBean request) {
        RNLog.d(TAG, "IBtConnectionImpl 已经连接上蓝牙，环境就绪，发送命令开始........ ");

        // These are stored before the write so that a reply arriving right after the write is
        // matched against this request, and so that bytes left over from the previous bulk
        // transfer are not mixed into the new one.
        requestCode = request.getRequestCode();
        requestInt = request.getRequest();
        elList.clear();


        // The whole packet goes out in one write with no splitting, so its length must fit in one
        // characteristic write.
        byte[] firstSendData = request.toTrancation();
        RNLog.d(TAG, DataFormatUtil.bytes2HexString(firstSendData));

        // Exceptions from serialising or writing, such as a null connection or gatt, are caught
        // here and turn into a false result.
        try {
            boolean isSuc = sendTHData(firstSendData);
            if (isSuc) {
                RNLog.d(TAG, "IBtConnectionImpl 命令数据发送成功");
                return Boolean.TRUE;

            } else {
                RNLog.d(TAG, "IBtConnectionImpl 发送数据失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    /**
     * Unlike sendData this applies no length check. Calls uhOh and returns false when discovery
     * has not yet set the characteristic.
     */
    private boolean sendTHData(byte[] fstSendDt) {
        boolean isSuc = false;

        if ( mGattCharacteristicTrans== null ) {
            RNLog.d(TAG, "sendTHData 11111");
            mDeviceManager.uhOh(mDevice, "send error");
        } else {
            mGattCharacteristicTrans.setValue(fstSendDt);

            // Assumes the device still has a connection and a gatt; if either is null, the
            // NullPointerException is caught by sendRequest.
            if (mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans)) {
                isSuc = true;
            }
        }

        return isSuc;

    }

    /*****************/// 开启监听测量
    public synchronized void startMonitor(int requestCode) {
        // Command beans are static, so one bean is shared by every device instance; setRequest
        // stamps the caller's number on it just before sendRequest reads it back into requestInt.
        Command.MONITOR_START.setRequest(requestCode);
        sendRequest(Command.MONITOR_START);
    }

    /*****************///// 暂停监听测量
    public synchronized void stopMonitor(int requestCode) {
        Command.MONITOR_STOP.setRequest(requestCode);
        sendRequest(Command.MONITOR_STOP);
    }

    /*****************/ //从指定索引读取指定数量的数据
    public synchronized void getNumberDataFromIndex(int requestCode, int index, int number) {

        // Parameter order on the wire is the count first, then the start index.
        byte[] btMaxNumber = DataFormatUtil.int2WordBytesAndLow(number);
        byte[] btIndex = DataFormatUtil.int2WordBytesAndLow(index);
        // Builds the parameter as the count bytes followed by the index bytes; a half that
        // converts to null is skipped, leaving a shorter parameter.
        List<Byte> listSend = new ArrayList<>();
        if (btMaxNumber != null) {
            byte bt[] = btMaxNumber;
            int length = btMaxNumber.length;
            for (int i = 0; i < length; i++) {
                listSend.add(bt[i]);
            }
        }
        if (btIndex != null) {
            byte bt[] = btIndex;
            int length = btIndex.length;
            for (int i = 0; i < length; i++) {
                listSend.add(bt[i]);
            }
        }
        byte[] param = new byte[listSend.size()];
        for (int i = 0; i < param.length; i++) {
            param[i] = listSend.get(i);
        }

        // Restarts chunk numbering so the first bulk chunk of this reply is reported as index 0.
        this.mProgressIndex = 0;

        // NDFI is the request code that checkReturn and receiveData use to recognise the reply.
        RequestBean messageBean = new RequestBean(OPCode.GET, OBJCode.NDFI, param, RequestCode.NDFI, requestCode);
        sendRequest(messageBean);

    }

    /**
     * Number of the next bulk chunk passed to onGetProgressData. The three bulk requests reset it;
     * each dispatched chunk increments it.
     */
    int mProgressIndex = 0;

    /*****************/ //从指定索引读取全部历史数据
    public synchronized void getAllDataFromIndex(int requestCode, int indexFromGet) {
        // Same reset-then-send pattern as getNumberDataFromIndex, with only the start index as
        // parameter.
        this.mProgressIndex = 0;
        // ADFI is the request code that checkReturn uses to treat the reply stream as bulk data.
        RequestBean messageBean = new RequestBean(OPCode.GET, OBJCode.ADFI,
                DataFormatUtil.int2WordBytesAndLow(indexFromGet), RequestCode.ADFI, requestCode);
        sendRequest(messageBean);
    }

    /*****************/ // 读取历史数据的个数
    public synchronized void getAllDataCount(int requestCode) {
        Command.AC.setRequest(requestCode);
        sendRequest(Command.AC);
    }

    /*****************/ /// 把数据都读回来 --使用Progress接口
    public synchronized void getAllData(int requestCode) {
        // AD replies are collected through the same even-byte buffer in checkReturn, with
        // numbering restarted here.
        this.mProgressIndex = 0;
        Command.AD.setRequest(requestCode);
        sendRequest(Command.AD);
    }


    /***************/ /// 电量
    public synchronized void getBattery(int requestCode) {
        Command.GET_BATTERY.setRequest(requestCode);
        sendRequest(Command.GET_BATTERY);
    }

    public void getName(int requestCode) {
        Command.GET_NAME.setRequest(requestCode);
        sendRequest(Command.GET_NAME);
    }

    public void getMaxNumber(int requestCode) {
        Command.GET_MAXNUM.setRequest(requestCode);
        sendRequest(Command.GET_MAXNUM);
    }

    public void disConnection(int requestCode) {
        Command.CON_DIS.setRequest(requestCode);
        sendRequest(Command.CON_DIS);
    }

    public void getSn(int requestCode) {
        Command.GET_SN.setRequest(requestCode);
        sendRequest(Command.GET_SN);
    }

    public void getVersion(int requestCode) {
        Command.GET_VERSION.setRequest(requestCode);
        sendRequest(Command.GET_VERSION);
    }

    public void doAuthorization(int requestCode) {
        // Set before the send; it changes to AUTHORIZATION_SUCCESSFUL or AUTHORIZATION_FAILED only
        // when a parsed AUTHO reply reaches receiveData with a callback set.
        this.connectedStatus = "START_AUTHORIZATION";
        Command.AUTHO.setRequest(requestCode);
        sendRequest(Command.AUTHO);
    }

    public void getRecord(int requestCode) {
        Command.GET_RECORD.setRequest(requestCode);
        sendRequest(Command.GET_RECORD);
    }

    public void getMonitorStatus(int requestCode) {
        Command.MONITOR_STATUS.setRequest(requestCode);
        sendRequest(Command.MONITOR_STATUS);
    }



    //////////////////////////////////////////////////////////////////////
    //检查返回信息
    protected boolean checkReturn(BluetoothGattCharacteristic characteristic) {
        // Decides whether receiveData should parse the packet as a command reply and handles every
        // other kind itself. It returns true only for a non-9-byte command word, for any
        // non-command packet while requestCode is 16, and for a packet starting with the fixed
        // prefix while the request is not AUTHO; every other path returns false, after any
        // callback has been posted.
        RNLog.d(TAG, "$$$$$$$$$$$$校验返回结果");
        byte[] temp = characteristic.getValue();
        boolean isSuc = Boolean.FALSE;
        if (temp != null) {
            String tempStr = DataFormatUtil.bytes2HexString(temp);
            // A 9-byte packet is always taken as a live sample and never parsed as a reply, even
            // when bytes 3 and 4 look like a command word.
            if (temp.length == 9) {
                RNLog.d(TAG, "*返回值*：" + DataFormatUtil.bytes2HexString(temp));
                // Each two-byte field is passed with its higher-index byte first: the sample
                // number from bytes 5 and 6, the current value from bytes 7 and 8, the third field
                // from bytes 1 and 2.
                byte[] sampleByteNumber = {temp[6], temp[5]};
                byte[] sampleByteElc = {temp[8], temp[7]};
                byte[] sampleByteVcc = {temp[2], temp[1]};

                final Integer[] sampleByteNum = DataFormatUtil.byteArray2Int(sampleByteNumber);
                final Double[] sampleElc = DataFormatUtil.byteArray2Elec(sampleByteElc);
                DataFormatUtil.byteArray2Vcc(sampleByteVcc);


                // 收到实时电流数据
                if (sampleElc != null && sampleElc.length > 0
                        && sampleByteNum != null && sampleByteNum.length > 0) {
                    RNLog.d(TAG, "checkReturn： 电流序号" + sampleByteNum[0] + " 电流值" + sampleElc[0]);
                    // Only the first converted value is reported; if either conversion gives null
                    // or an empty array, no callback is made, yet false is still returned.
                    final int eleIndex = sampleByteNum[0];
                    final Double value = sampleElc[0];
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onUpdateNewData(mDevice, eleIndex, value);
                            }
                        }
                    });

                    JSONArray datas = new JSONArray();
                    JSONArray data = new JSONArray();
                    datas.put(data.put(sampleByteNum[0]).put(sampleElc[0]));


                }
             return Boolean.FALSE;



            }
                RNLog.d(TAG, "checkReturn：返回命为：" + tempStr);

                // Command-word replies go back to receiveData, where getReturnData splits them on
                // the same byte offsets 3 and 4 checked here.
                if (isCommandWord(temp)) {
                    RNLog.d(TAG, "command true");
                    return Boolean.TRUE;

                } else {
                    // A non-command packet during a version request is taken as the version text
                    // itself, reported directly rather than through receiveData.
                    if (requestCode == RequestCode.GET_VERSION) {
                        RNLog.d(TAG, "Bt4Th-getVersion:" + tempStr);
                        final String rtn = ResponseAnalysis.stringASCIIAnalysis(temp);

                        RNLog.d(TAG, "Bt4Th-getVersion rtn:" + rtn);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onGetVersion(mDevice, rtn);
                                }
                            }
                        });
                        return Boolean.FALSE;

                    } else if (requestCode == RequestCode.GET_RECORD) {
                        RNLog.d(TAG, "Bt4Th-getRecord:" + DataFormatUtil.bytes2HexString(temp));
                        THStatus[] rtns = ResponseAnalysis.statusAnalysis(temp);
                        RNLog.d(TAG, "Bt4Th-getRecord rtn:" + Arrays.toString(rtns));
                        return Boolean.FALSE;

                    } else if(requestCode == 16) {
                        // Example: temp[1]=0x01 and temp[2]=0x02 give (1 << 8) + 2 = 258, reported
                        // as 25.8. The mask keeps a negative temp[1] from sign-extending.
                        final Double value = ((temp[1] << 8 & 0xFF00) + (temp[2] & 0xff)) / 10.0;

                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDeviceCallback != null) {
                                    mDeviceCallback.onGetBattery(mDevice, value);
                                }
                            }
                        });
                        return Boolean.TRUE;


                    } else if (tempStr.startsWith("FF113355EE")) {
                        if (requestCode == RequestCode.AUTHO) {
                            return Boolean.FALSE;

                        } else {
                            return Boolean.TRUE;

                        }
                    } else {
                        // Bytes are gathered only for the three bulk requests; for any other
                        // request the packet ends here and false is returned with no callback.
                        byte[] elArray = null;
                        if ((requestCode == RequestCode.AD
                                || requestCode == RequestCode.ADFI
                                || requestCode == RequestCode.NDFI) && temp != null) {

                            int length = temp.length;
                            for (int i = 0; i < length; i++) {
                                elList.add(temp[i]);
                            }
                            // A single buffered byte gives no chunk, elArray stays null and the
                            // method returns false.
                            if (elList.size() >= 2) {
                                if (elList.size() % 2 == 0) {
                                    elArray = new byte[elList.size()];
                                } else {
                                    elArray = new byte[elList.size() - 1];
                                }
                                for (int i = 0; i < elArray.length; i++) {
                                    elArray[i] = elList.removeFirst();
                                }
                            }
                        }


                        // Each dispatched chunk returns false, because the data has already gone
                        // out through onGetProgressData.
                        if (elArray != null) {
                            RNLog.d(TAG, "getData rtn:" + DataFormatUtil.bytes2HexString(elArray));
                            switch (requestCode) {
                                case RequestCode.AD: {
                                    final Double[] values = DataFormatUtil.byteArray2Elec(DataFormatUtil.changeHighAndLow(elArray));
                                    // The number is taken before posting, so chunks keep their
                                    // order even though the callbacks run later: three chunks
                                    // after a reset are reported as 0, 1 and 2.
                                    final int index = mProgressIndex++;
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDeviceCallback != null) {
                                                mDeviceCallback.onGetProgressData(mDevice, values, index);
                                            }
                                        }
                                    });
                                    return Boolean.FALSE;
                                }
                                case RequestCode.NDFI: {
                                    final Double[] values = DataFormatUtil.byteArray2Elec(DataFormatUtil.changeHighAndLow(elArray));
                                    final int index = mProgressIndex++;
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDeviceCallback != null) {

                                                mDeviceCallback.onGetProgressData(mDevice, values, index);
                                            }
                                        }
                                    });
                                    return Boolean.FALSE;
                                }
                                case RequestCode.ADFI: {
                                    final Double[] values = DataFormatUtil.byteArray2Elec(DataFormatUtil.changeHighAndLow(elArray));
                                    final int index = mProgressIndex++;
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDeviceCallback != null) {
                                                mDeviceCallback.onGetProgressData(mDevice, values, index);

                                            }
                                        }
                                    });
                                    return Boolean.FALSE;
                                }
                            }
                        }

                    }
                }

            }






        // isSuc is never set, so this final return is always false.
        return isSuc;
    }

    /**
     * 判断是否为标识返回
     *
     * @param commandByte
     * @return
     */
    private boolean isCommandWord(byte[] commandByte) {
        // True when the packet has at least 5 bytes, byte 3 is the GET or SET op code and byte 4
        // is one of the listed obj codes; other bytes are not checked.
        if (commandByte != null && commandByte.length >= 5
                && isGetOrSet(commandByte[3]) && isCommand(commandByte[4])) {

            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * 判断是否属于(判断是否为get || set标识)
     *
     * @param command
     * @return
     */
    private boolean isGetOrSet(byte command) {
        return (command == OPCode.GET.getValue()
                || command == OPCode.SET.getValue());
    }

    /**
     * 判断是否属于(判断是否为具体命令标识)
     *
     * @param command
     * @return
     */
    private boolean isCommand(byte command) {
        // Accepts any listed obj code whatever request is pending, so a reply to an earlier
        // request also counts as a command word.
        return (command == OBJCode.VOLTAGE.getValue()
                || command == OBJCode.RECORD.getValue()
                || command == OBJCode.NDFI.getValue()
                || command == OBJCode.ADFI.getValue()
                || command == OBJCode.AC.getValue()
                || command == OBJCode.AD.getValue()
                || command == OBJCode.MONITOR.getValue()
                || command == OBJCode.ADVINTV.getValue()
                || command == OBJCode.AUTHO.getValue()
                || command == OBJCode.PW.getValue()
                || command == OBJCode.CLEINTV.getValue()
                || command == OBJCode.CLENUM.getValue()
                || command == OBJCode.NAME.getValue()
                || command == OBJCode.MAXNUM.getValue()
                || command == OBJCode.BATTERY.getValue()
                || command == OBJCode.CON_DIS.getValue()
                || command == OBJCode.SN.getValue()
                || command == OBJCode.VERSION.getValue()
                || command == OBJCode.CLET_ID.getValue());
    }

    /**
     * Splits a packet into a 3-byte event, an op code at byte 3, an obj code at byte 4 and the
     * rest as data; packets shorter than 5 bytes give null, which receiveData logs as no response.
     */
    private ResponseBean getReturnData(BluetoothGattCharacteristic characteristic) {

        List<Byte> res = new ArrayList<>();
        byte[] temp = characteristic.getValue();
        if (temp != null) {
            String tempStr = DataFormatUtil.bytes2HexString(temp);
            // During a disconnect request the prefix check is skipped, so prefixed packets produce
            // no discard log.
            if (this.requestCode == RequestCode.CON_DIS) {

            } else {
                if (tempStr.startsWith("FF113355EE")) {
                    Log.d(TAG, "requestInt命令被舍弃了：断开了连接" + this.requestInt);

                }

            }
            switch (this.requestCode) {
                case RequestCode.MONITOR_STOP:
                    Log.d(TAG, "Bt4Th-stopMonitor:" + tempStr);
                    break;
                case RequestCode.MONITOR_START:
                    Log.d(TAG, "Bt4Th-startMonitor:" + tempStr);
                    break;

                case RequestCode.ADFI:
                    Log.d(TAG, "Bt4Th-getAllDataFromIndex:" + tempStr);
                case RequestCode.AC:
                    Log.d(TAG, "Bt4Th-getAllDataCount:" + tempStr);
                    break;
                case RequestCode.AD:
                    Log.d(TAG, "Bt4Th-getAllData:" + tempStr);
                    break;
                case RequestCode.GET_NAME:
                    Log.d(TAG, "Bt4Th-getName:" + tempStr);
                    // Stores the whole packet as a hex string, not the decoded name that
                    // receiveData reports.
                    emitterCode = tempStr;
                    break;
                case RequestCode.GET_MAXNUM:
                    Log.d(TAG, "Bt4Th-getMaxNumber:" + tempStr);
                    break;
                case RequestCode.CON_DIS:
                    Log.d(TAG, "Bt4Th-disConnection:" + tempStr);
                    break;
                case RequestCode.GET_SN:
                    Log.d(TAG, "Bt4Th-getSn:" + tempStr);
                    break;
                case RequestCode.GET_VERSION:
                    Log.d(TAG, "Bt4Th-getVersion:" + tempStr);
                    break;
                case RequestCode.AUTHO:
                    Log.d(TAG, "Bt4Th-doAuthorization:" + tempStr);
                    break;
                case RequestCode.GET_RECORD:
                    Log.d(TAG, "Bt4Th-getRecord:" + tempStr);
                    break;
                case RequestCode.NDFI:
                    Log.d(TAG, "Bt4Th-getNumberDataFromIndex:" + tempStr);
                    break;
            }

            for (int i = 0; i < temp.length; i++) {
                res.add(temp[i]);
            }

        }


        ResponseBean rtn = null;
        // Example: a 7-byte packet gives event bytes 0 to 2, op byte 3, obj byte 4 and data of 2
        // bytes; a 5-byte packet gives empty data.
        if (res.size() >= 5) {
            rtn = new ResponseBean();

            byte[] event = new byte[3];
            for (int i = 0; i < event.length; i++) {
                event[i] = res.remove(0);
            }
            rtn.setEvent(event);

            // The op and obj bytes are mapped through OPCode.valueOf and OBJCode.valueOf;
            // receiveData's MONITOR_STATUS case skips packets whose obj code comes out null.
            rtn.setOpCode(OPCode.valueOf(res.remove(0)));

            rtn.setObjCode(OBJCode.valueOf(res.remove(0)));

            Byte[] d = res.toArray(new Byte[]{});
            byte[] ds = new byte[d.length];
            for (int i = 0; i < d.length; i++) {
                ds[i] = d[i];
            }
            rtn.setData(ds);


        }

        return rtn;
    }



}
