/*
 * Runs a glucose transmitter over a BLE GATT link and turns its notifications into callback
 * events. Service discovery picks one characteristic and enables notifications on it, and every
 * command is later written to that same characteristic. Each command method stores its request
 * code in requestCode before it writes a framed RequestBean. Each incoming notification passes
 * through receiveData, which asks checkReturn to sort it. Live readings, raw text and bulk history
 * are handled inside checkReturn, while structured replies are split by getReturnData and decoded
 * by ResponseAnalysis according to requestCode. Results reach BleNativeDYDeviceCallback through
 * the device manager's UpdateLoop, so onServicesDiscovered_mainThread has to run before any
 * command can be sent.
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

/**
 * "TC-" transmitters: the protocol of BleDynamicGlucose minus battery, so the same calls and the same
 * callback reach them.
 */
public class BleDGType2Device extends BleDynamicGlucose {

    /**
     * getDeviceServiceUUID returns this constant and getNotifyCharacteristicUUID returns
     * UUID_BTLE_RECEIVE. Service discovery below looks up its characteristic by its own literal
     * UUID instead.
     */
    private final static String UUID_BTLE_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private final static String UUID_BTLE_SEND = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * The send and receive constants hold the same UUID string.
     */
    private final static String UUID_BTLE_RECEIVE = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * requestInt, requestCode and elList are kept per device. The last sendRequest on this device
     * decides how its next reply is parsed and empties elList, which holds its bulk bytes.
     */
    private int requestInt = 0; //每次请求命令的字段
    private int requestCode = 0; //每次命令的字典类型
    static private int queId = -1;  //每次蓝牙最新的index标志
    protected LinkedList<Byte> elList = new LinkedList<>(); //缓存蓝牙接受的数据

    private String TAG = "BLE_DY_GLU";
    /**
     * This is the standard Client Characteristic Configuration descriptor (0x2902), which is
     * written to turn notifications on or off.
     */
    private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private BleDevice mDevice = null;
    private BleDeviceManager mDeviceManager = null;
    /**
     * getReturnData overwrites this with the hex string of each raw reply that arrives while
     * requestCode is GET_NAME.
     */
    private String emitterCode = "00000";

    byte[] mDataList = new byte[]{};
    /**
     * getAllData, getAllDataFromIndex and getNumberDataFromIndex reset this to 0. checkReturn
     * increments it once for each drained bulk batch.
     */
    int mProgressIndex = 0; //用于标注分批获取历史数据时，数据给前端的index标志


    /**
     * Every use checks this for null, so events that arrive before setNativeDeviceCallback are
     * dropped without error.
     */
    private BleNativeDYDeviceCallback mDeviceCallback = null;

    /**
     * After discovery this field and mGattCharacteristicTrans refer to the same characteristic
     * object, so notifications and writes share it.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic = null;
    BluetoothGattService mDeviceService = null; //记录gatt服务
    private BluetoothGattCharacteristic mGattCharacteristicTrans = null; //记录想要主动送出的命令

    /**
     * Keeps its own references to the device and the manager alongside those passed to the
     * superclass, and all methods here use these copies.
     */
    BleDGType2Device(BleDevice device, BleDeviceManager deviceManager) {
        super(device, deviceManager);
        mDevice = device;
        mDeviceManager = deviceManager;
    }

    /**
     * postNeeded and post wrap the manager's worker UpdateLoop. onServicesDiscovered_mainThread
     * uses postNeeded to choose between posting and running inline, and reply handling always goes
     * through post.
     */
    private boolean postNeeded() {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        return updateLoop.postNeeded();
    }

    private void post(Runnable runnable) {
        UpdateLoop updateLoop = mDeviceManager.getUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    private boolean postMainThreadNeeded() {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable runnable) {
        UpdateLoop updateLoop = mDeviceManager.getMainUpdateLoop();
        updateLoop.postIfNeeded(runnable);
    }

    @Override
    public void setNativeDeviceCallback(BleNativeDeviceCallback deviceCallback) {
        // The cast means the caller must pass a BleNativeDYDeviceCallback. Any other
        // implementation throws ClassCastException here.
        mDeviceCallback = (BleNativeDYDeviceCallback) deviceCallback;
    }

    @Override
    public String getConnectedStatus() {
        // connectedStatus moves through CREATING_CHANNEL, CREATED_CHANNEL, START_AUTHORIZATION and
        // then AUTHORIZATION_SUCCESSFUL or AUTHORIZATION_FAILED, all set in this file.
        return connectedStatus;
    }

    @Override
    public void onServicesDiscovered_mainThread(final BluetoothGatt gatt, int gattStatus) {
        RNLog.d(TAG, "找到服务,开始处理");
        // The status is set before gattStatus is checked, so a failed discovery reports uhOh and
        // leaves the status at CREATING_CHANNEL.
        connectedStatus = "CREATING_CHANNEL";

        if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
            mDeviceManager.uhOh(mDevice, "service status error:" + gattStatus);
            return;
        }


        List<BluetoothGattService> services = gatt.getServices();
        // The first service that exposes the 0000ffb2 characteristic wins, and the break below
        // stops the search. If no service has it, mGattCharacteristicTrans stays null and every
        // later send ends in uhOh "send error".
        for (BluetoothGattService service : services) {
            mNotifyCharacteristic = service.getCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"));
            if (mNotifyCharacteristic == null) continue;

            // The write type is set on the shared object, so every command write from sendTHData
            // uses write-without-response.
            mNotifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            mGattCharacteristicTrans = mNotifyCharacteristic;
            // Both branches run the same steps: enable notifications, then report the channel.
            // enableNotification reports its own failures through uhOh and returns nothing, so
            // onCreatedChannel still runs after it. CREATED_CHANNEL is set only when a callback is
            // registered.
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


            break;
        }
    }

    /**
     * Enabling takes two steps: register locally with setCharacteristicNotification, then write
     * the peer's configuration descriptor. A failure in the first step stops before any descriptor
     * write.
     */
    private void enableNotification(BluetoothGatt gatt, boolean enable, BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            Log.e(TAG, "gatt 为空");
            return;
        }

        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            // Stop if the characteristic notification setup failed.
            Log.e(TAG, "设置Gatt失败");
            mDeviceManager.uhOh(mDevice, "set gatt notify error");
            return;
        }
        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        // A characteristic without the configuration descriptor gets only the local registration
        // and no uhOh.
        if (clientConfig == null) {
            Log.e(TAG, "clientConfig为空,但好像也不是特别影响");
        } else {
            try {
                // This value is replaced at once by the enable or disable value below. Its only
                // effect is that an exception here raises uhOh "null exception" and skips the
                // descriptor write.
                clientConfig.setValue(new byte[]{0x00, 0x01});
            } catch (Exception e) {
                mDeviceManager.uhOh(mDevice, "null exception");
                return;
            }
            if (enable) {
                Log.i(TAG, "enable notification");
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                Log.i(TAG, "disable notification");
                clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            // writeDescriptor returning true only means the write was queued. The peer's answer
            // comes later through the GATT callback, so uhOh here covers only a write that could
            // not be started.
            if (!gatt.writeDescriptor(clientConfig)) {
                Log.i(TAG, "write descriptor error");
                mDeviceManager.uhOh(mDevice, "write descriptor error");
            }
        }
    }

    private void sendData(byte[] data) {
        // Only payloads of 1 to 20 bytes are written, which fits the default 23-byte ATT MTU minus
        // its 3-byte header. Null, empty or longer arrays are dropped without any log.
        if (data != null && data.length > 0 && data.length < 21) {
            if (mGattCharacteristicTrans.setValue(data)
                    && mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans)) {
                Log.d(TAG, "send data OK");
            } else {
                Log.d(TAG, "数据长度不在指定范围内");
            }
        }
    }

    /**
     * This method is synchronized on the instance, like startMonitor, stopMonitor, getAllData,
     * getAllDataCount and the two FromIndex methods. The other command methods are not
     * synchronized.
     */
    @Override
    public synchronized void receiveData(final BluetoothGattCharacteristic characteristic) {
        RNLog.d(TAG, "received data");
        // checkReturn runs first and handles live readings, raw text and bulk data itself. Only
        // packets it accepts as replies are split here.
        if (checkReturn(characteristic)) {
            final ResponseBean response = getReturnData(characteristic);
            // getReturnData returns null for packets shorter than 5 bytes, which is too short for
            // three event bytes plus the op and object codes.
            if (response == null) {
                RNLog.d(TAG, "no respond");
                return;
            }
            Integer rtnInteger = null;

            // The branch is chosen by requestCode, the last command sent from this device, not by
            // the object code in the reply. A reply that arrives after a newer sendRequest is read
            // as the answer to the newer command.
            switch (requestCode) {
                case RequestCode.MONITOR_START:
                    RNLog.d(TAG, "Bt4Th-startMonitor:" + response);
                    // Each case checks the reply against the op and object codes it expects. Start
                    // and stop both expect SET with MONITOR.
                    Boolean iSuc = ResponseAnalysis.booleanAnalysis(response, OPCode.SET, OBJCode.MONITOR);
                    RNLog.d(TAG, "Bt4Th-startMonitor:" + iSuc);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onStartMonitor(mDevice, iSuc);
                            }
                        }
                    });
                    break;

                case RequestCode.MONITOR_STOP:
                    RNLog.d(TAG, "Bt4Th-stopMonitor:" + response);
                    Boolean iSucStop = ResponseAnalysis.booleanAnalysis(response, OPCode.SET, OBJCode.MONITOR);
                    RNLog.d(TAG, "Bt4Th-stopMonitor:" + iSucStop);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onStopMonitor(mDevice, iSucStop);
                            }
                        }
                    });
                    break;

                case RequestCode.AC:
                    RNLog.d(TAG, "Bt4Th-getAllDataCount:" + response);
                    final Integer[] irtn = ResponseAnalysis.intAnalysis(response, OPCode.GET, OBJCode.AC);
                    // If the count cannot be decoded, the case ends without calling
                    // onGetAllDataCount, so the caller gets no count event.
                    if (irtn == null) break;
                    // Only the first decoded integer is the count, and any further ones are
                    // ignored.
                    rtnInteger = irtn[0];
                    RNLog.d(TAG, "Bt4Th-getAllDataCount:" + rtnInteger);
                    final int count = rtnInteger;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onGetAllDataCount(mDevice, count);
                            }
                        }
                    });
                    break;

                case RequestCode.AD:
                    RNLog.d(TAG, "Bt4Th-getAllData:" + response);
                    // The AD reply is only logged here. The history values themselves come through
                    // the bulk path in checkReturn and reach onGetProgressData.
                    Boolean rtnBoolean = ResponseAnalysis.booleanAnalysis(response, OPCode.GET, OBJCode.AD);
                    RNLog.d(TAG, "Bt4Th-getAllData:" + rtnBoolean.toString());
                    break;

                case RequestCode.GET_NAME:
                    RNLog.d(TAG, "Bt4Th-getName:" + response);
                    final String nameRtn = ResponseAnalysis.stringASCIIAnalysis(response, OPCode.GET, OBJCode.NAME);
                    RNLog.d(TAG, "Bt4Th-getName:" + nameRtn);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onGetName(mDevice, nameRtn);
                            }
                        }
                    });
                    break;

                case RequestCode.GET_MAXNUM:
                    RNLog.d(TAG, "Bt4Th-getMaxNumber:" + response);
                    // The maximum record count is only logged, and no callback carries it.
                    Integer[] rtnMaxNumber = ResponseAnalysis.intAnalysis(response, OPCode.GET, OBJCode.MAXNUM);
                    if (rtnMaxNumber != null) {
                        rtnInteger = rtnMaxNumber[0];
                    }
                    RNLog.d(TAG, "Bt4Th-getMaxNumber:" + rtnInteger);
                    break;

                case RequestCode.CON_DIS:
                    RNLog.d(TAG, "Bt4Th-disConnection:" + response);
                    // The disconnect acknowledgement is only logged here.
                    Boolean rtnBooleanDis = ResponseAnalysis.booleanAnalysis(response, OPCode.SET, OBJCode.CON_DIS);
                    RNLog.d(TAG, "Bt4Th-disConnection:" + rtnBooleanDis);
                    break;

                case RequestCode.GET_SN:
                    RNLog.d(TAG, "Bt4Th-getSn:" + response);
                    final String rtnSN = ResponseAnalysis.stringASCIIAnalysis(response, OPCode.GET, OBJCode.SN);
                    RNLog.d(TAG, "Bt4Th-getSn:" + rtnSN);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onGetSn(mDevice, rtnSN);
                            }
                        }
                    });
                    break;

                case RequestCode.GET_VERSION:
                    RNLog.d(TAG, "Bt4Th-getVersion:" + response);
                    final String rtnVersion = ResponseAnalysis.stringASCIIAnalysis(response, OPCode.GET, OBJCode.VERSION);
                    RNLog.d(TAG, "Bt4Th-getVersion:" + rtnVersion);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onGetVersion(mDevice, rtnVersion);
                            }
                        }
                    });
                    break;

                case RequestCode.AUTHO:
                    RNLog.d(TAG, "Bt4Th-doAuthorization:" + response);
                    Boolean isAuthBack = ResponseAnalysis.booleanAnalysis(response, OPCode.GET, OBJCode.AUTHO);
                    final Boolean isSuc = isAuthBack;
                    RNLog.d(TAG, "Bt4Th-doAuthorization:" + isAuthBack);
                    // The authorization status is set inside the posted task and only when a
                    // callback is registered. Without one, connectedStatus stays
                    // START_AUTHORIZATION.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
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

                case RequestCode.GET_RECORD:
                    RNLog.d(TAG, "Bt4Th-getRecord:" + response);
                    // Structured record, NDFI and ADFI replies are decoded only for the log, and
                    // none of them fires a callback.
                    THStatus[] rtnStatus = ResponseAnalysis.statusAnalysis(response, OPCode.GET, OBJCode.RECORD);
                    RNLog.d(TAG, "Bt4Th-getRecord:" + rtnStatus);
                    break;

                case RequestCode.NDFI:
                    RNLog.d(TAG, "Bt4Th-getNumberDataFromIndex:" + response);
                    double[] rtnNumberData = ResponseAnalysis.electricAnalysis(response, OPCode.GET, OBJCode.NDFI);
                    RNLog.d(TAG, "Bt4Th-getNumberDataFromIndex:" + Arrays.toString(rtnNumberData));
                    break;

                case RequestCode.ADFI:
                    RNLog.d(TAG, "Bt4Th-getAllDataFromIndex:" + response);
                    double[] rtnDataFromIndex = ResponseAnalysis.electricAnalysis(response, OPCode.GET, OBJCode.ADFI);
                    RNLog.d(TAG, "Bt4Th-getAllDataFromIndex:" + Arrays.toString(rtnDataFromIndex));
                    break;

                case RequestCode.MONITOR_STATUS:
                    RNLog.d(TAG, "Bt4Th-getMonitorStatus:" + response);
                    // The monitor state is read as an integer under the same MONITOR object code
                    // used by start and stop, then turned into a Boolean.
                    Boolean rtnMonitorStatus = ResponseAnalysis.intToBooleanAnalysis(response, OPCode.GET, OBJCode.MONITOR);
                    final Boolean isStartMonitor = rtnMonitorStatus;
                    RNLog.d(TAG, "Bt4Th-getMonitorStatus:" + rtnMonitorStatus);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onGetMonitorStatus(mDevice, isStartMonitor);
                            }
                        }
                    });
                    break;

            }
        }
    }

    public static int byteToInt(byte b) {
        // Masking gives the unsigned value 0 to 255. For example (byte)0xF0 is -16, and -16 & 0xFF
        // is 240.
        return b & 0xFF;
    }

    /**
     * Requires at least 16 bytes, otherwise arraycopy or b[15] throws. The checksum runs over
     * bytes 4 to 13 with seed 0xFFFF and is compared with bytes 14 (low) and 15 (high). For
     * example, b[14]=0x34 and b[15]=0x12 give 0x12*256+0x34 = 0x1234 = 4660.
     */
    public static boolean checkedCommandCRC(byte[] b) {
        byte[] checkedData = new byte[10];
        System.arraycopy(b,4,checkedData,0,10);
        int ncrcData = BleDeviceCRC.calcCrc16(checkedData,0,10,0xFFFF);
        //ncrcData 由于大小头问题需要单独处理
        long bytesLow = byteToInt(b[14]);
        long bytesHigh = byteToInt(b[15]);
        long bytesHighT = bytesHigh *256+ bytesLow;
        if(bytesHighT==ncrcData){
            return true;
        }else {
            return false;
        }

    }

    @Override
    public String getNotifyCharacteristicUUID() {
        return UUID_BTLE_RECEIVE;
    }

    @Override
    public String getDeviceServiceUUID() {
        return UUID_BTLE_SERVICE;
    }

    @Override
    public String getDeviceDisplayName() {
        // Returns a fixed Chinese label that does not depend on the connected unit.
        return "动态血糖仪";
    }

    @Override
    public boolean disableNotifications() {
        // Returns true only when the connection, the GATT, the characteristic, the local
        // unregister and the descriptor are all present and the descriptor write is queued. A
        // missing descriptor returns false even though local notifications are already off.
        boolean status = false;

        BleDeviceConnect deviceConnect = mDevice.getDeviceConnect();
        if (deviceConnect != null) {
            BluetoothGatt gatt = deviceConnect.getGatt();
            if (gatt != null && mNotifyCharacteristic != null) {
                if (gatt.setCharacteristicNotification(mNotifyCharacteristic, false)) {
                    BluetoothGattDescriptor clientConfig = mNotifyCharacteristic
                            .getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                    if (clientConfig != null) {
                        Log.i(TAG, "disable notification");
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        status = gatt.writeDescriptor(clientConfig);
                    }
                }
            }
        }

        return status;
    }

    //蓝牙连接后，主动发送蓝牙请求命令
    public boolean sendRequest(RequestBean requestBean) {
        RNLog.d(TAG, "IBtConnectionImpl 已经连接上蓝牙，环境就绪，发送命令开始........ ");
        // requestCode and requestInt are updated and elList is emptied before the write. A reply
        // that arrives right after the write is then judged against this command, and leftover
        // bulk bytes from an earlier request cannot mix in.
        requestCode = requestBean.getRequestCode();
        requestInt = requestBean.getRequest();
        elList.clear();
        byte[] buf = requestBean.toTrancation();

        RNLog.d(TAG, DataFormatUtil.bytes2HexString(buf));


        // Any exception during the write, such as a connection without a GATT object, is caught
        // and reported as false instead of reaching the caller.
        try {
            if (sendTHData(buf)) { //让外设得以执行该命令
                RNLog.d(TAG, "IBtConnectionImpl 命令数据发送成功");
                return true;
            } else {
                RNLog.d(TAG, "IBtConnectionImpl 发送数据失败");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike sendData, this writes the whole buffer without a length check. If the characteristic
     * was never found, it raises uhOh and returns false.
     */
    private boolean sendTHData(byte[] buf) {

        if (mGattCharacteristicTrans == null) {
            RNLog.d(TAG, "sendTHData 11111");
            mDeviceManager.uhOh(mDevice, "send error");
            return false;
        }

        mGattCharacteristicTrans.setValue(buf);
        return mDevice.getDeviceConnect().getGatt().writeCharacteristic(mGattCharacteristicTrans);
    }

    /**
     * 开始监测
     */
    public synchronized void startMonitor(int requestCode) {
        // Command.MONITOR_START is a static bean shared by all instances, and setRequest changes
        // it before each send. The parameter is a per-call request number. It is not the
        // requestCode field, which sendRequest takes from the bean itself.
        Command.MONITOR_START.setRequest(requestCode);
        sendRequest(Command.MONITOR_START);
    }

    /**
     * 停止监测
     */
    public synchronized void stopMonitor(int requestCode) {
        Command.MONITOR_STOP.setRequest(requestCode);
        sendRequest(Command.MONITOR_STOP);
    }

    /**
     * 获取指定数据-从某一记录开始获取指定数量记录
     *
     * @param startAddress  起始地址
     * @param numberOfBytes 记录数量
     */
    public synchronized void getNumberDataFromIndex(int requestCode, int startAddress, int numberOfBytes) {
        // The parameter block holds the record count first and then the start address, each
        // converted by int2WordBytesAndLow. A null conversion adds no bytes for that value.
        byte[] num = DataFormatUtil.int2WordBytesAndLow(numberOfBytes);
        byte[] stadd = DataFormatUtil.int2WordBytesAndLow(startAddress);
        List<Byte> list = new ArrayList<>();
        if (num != null) {
            for (byte bNum : num) {
                list.add(bNum);
            }
        }
        if (stadd != null) {
            for (byte bSadd : stadd) {
                list.add(bSadd);
            }
        }

        byte[] param = new byte[list.size()];
        for (int i = 0; i < param.length; i++) {
            param[i] = list.get(i);
        }
        // The batch counter is reset before sending, so the first batch of this reply is numbered
        // 0.
        mProgressIndex = 0;
        RequestBean requestSet = new RequestBean(OPCode.GET, OBJCode.NDFI, param, RequestCode.NDFI, requestCode);
        sendRequest(requestSet);
    }

    /**
     * 获取数据-从某一记录开始获取记录,直至末尾
     *
     * @param startAddress  起始地址
     */
    public synchronized void getAllDataFromIndex(int requestCode, int startAddress) {
        mProgressIndex = 0;
        // The converted start address is the whole parameter block and is passed on even if the
        // conversion returns null.
        RequestBean requestSet = new RequestBean(OPCode.GET, OBJCode.ADFI, DataFormatUtil.int2WordBytesAndLow(startAddress), RequestCode.ADFI, requestCode);
        sendRequest(requestSet);
    }

    /**
     * 获取所有数据总量
     */
    public synchronized void getAllDataCount(int requestCode) {
        // Does not reset mProgressIndex, because the AC reply is one count and not batched data.
        Command.AC.setRequest(requestCode);
        sendRequest(Command.AC);
    }

    /**
     * 获取所有数据
     */
    public synchronized void getAllData(int requestCode) {
        // Resets the batch numbering before sending, because the AD reply arrives as bulk data
        // through checkReturn.
        mProgressIndex = 0;
        Command.AD.setRequest(requestCode);
        sendRequest(Command.AD);
    }

    /**
     * 获取设备昵称
     */
    public void getName(int requestCode) {
        Command.GET_NAME.setRequest(requestCode);
        sendRequest(Command.GET_NAME);
    }

    /*
     * 获取设备最大记录数
     */
    public void getMaxNumber(int requestCode) {

        Command.GET_MAXNUM.setRequest(requestCode);
        sendRequest(Command.GET_MAXNUM);
    }

    /**
     * 断开连接
     */
    public void disConnection(int requestCode) {
        Command.CON_DIS.setRequest(requestCode);
        sendRequest(Command.CON_DIS);
    }

    /**
     * 获取设备SN
     */
    public void getSn(int requestCode) {
        Command.GET_SN.setRequest(requestCode);
        sendRequest(Command.GET_SN);
    }

    /**
     * 获取设备版本信息
     */
    public void getVersion(int requestCode) {
        Command.GET_VERSION.setRequest(requestCode);
        sendRequest(Command.GET_VERSION);
    }

    /**
     * 连接后发送验证码开始校验
     */

    public void doAuthorization(int requestCode) {
        // The status changes before the send, so it reads START_AUTHORIZATION even if sendRequest
        // then fails.
        connectedStatus = "START_AUTHORIZATION";
        Command.AUTHO.setRequest(requestCode);
        sendRequest(Command.AUTHO);
    }

    /**
     * 获取目前的测量状态
     */
    public void getRecord(int requestCode) {
        // A structured reply is logged in receiveData and a raw one in checkReturn, and neither
        // gives a callback.
        Command.GET_RECORD.setRequest(requestCode);
        sendRequest(Command.GET_RECORD);
    }

    /**
     * 获取目前的监测状态
     */
    public void getMonitorStatus(int requestCode) {
        Command.MONITOR_STATUS.setRequest(requestCode);
        sendRequest(Command.MONITOR_STATUS);
    }

    /**
     * Sorts each notification before receiveData parses it, and the order of the checks matters. A
     * 9-byte packet is always a live reading. A packet whose bytes 3 and 4 form a command word is
     * a reply. A raw reply under code 9 is the version; under 11 it is only logged. A hex prefix of FF113355EE counts
     * as a reply, except under code 10. Anything else under codes 4, 12 and 13 is bulk data. Only
     * a true result lets receiveData run, so a 9-byte command reply would never reach it.
     */
    protected boolean checkReturn(BluetoothGattCharacteristic characteristic) {
        RNLog.d(TAG, "$$$$$$$$$$$$校验返回结果");
        Boolean isBack = false;
        // getValue returns the characteristic's latest value, and a null value is treated as
        // nothing to handle.
        byte[] temp = characteristic.getValue();

        if (temp == null) {
            return false;
        }


        String BackString = DataFormatUtil.bytes2HexString(temp);

        if (temp.length == 9) {
            RNLog.d(TAG, "*返回值*：" + DataFormatUtil.bytes2HexString(temp));
            // Each two-byte field is passed with its bytes reversed from wire order: 6 before 5
            // for the index, 8 before 7 for the current, and 2 before 1 for the supply value.
            byte[] queyBt = {temp[6], temp[5]};
            byte[] EleBt = {temp[8], temp[7]};
            byte[] vccBt = {temp[2], temp[1]};

            final Integer[] eleByteIndexs = DataFormatUtil.byteArray2Int(queyBt);
            Double[] eleBytes = DataFormatUtil.byteArray2Elec(EleBt);
            // The converted supply value is not kept.
            DataFormatUtil.byteArray2Vcc(vccBt);
            if (eleBytes != null && eleBytes.length > 0 && eleByteIndexs != null && eleByteIndexs.length > 0) {
                RNLog.d(TAG, "checkReturn： 电流序号" + eleByteIndexs[0] + " 电流值" + eleBytes[0]);

                final int eleIndex = eleByteIndexs[0];
                final Double value = eleBytes[0];
                // A live reading is posted only when both the index and the current decode to at
                // least one element.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeviceCallback != null) {
                            mDeviceCallback.onUpdateNewData(mDevice, eleIndex, value);
                        }
                    }
                });

                JSONArray data = new JSONArray();
                JSONArray subData = new JSONArray();

                data.put(subData.put(eleByteIndexs[0]).put(eleBytes[0]));

            }
            // A 9-byte packet always returns false here, whether or not it decoded.
            return false;
        }


        RNLog.d(TAG, "checkReturn：返回命为：" + BackString);
        // The command-word test comes before the raw-text cases. A structured reply to GET_VERSION
        // therefore reaches receiveData, while an unframed one is decoded below, and both end in
        // onGetVersion.
        if (isCommandWord(temp)) {
            RNLog.d(TAG, "command true");
            isBack = true;
            return isBack;
        }

        if (requestCode == RequestCode.GET_VERSION) {
            RNLog.d(TAG, "Bt4Th-getVersion:" + BackString);
            // The one-argument stringASCIIAnalysis reads the whole packet as text, because this
            // reply has no event, op or object header.
            final String rtnVersion = ResponseAnalysis.stringASCIIAnalysis(temp);
            RNLog.d(TAG, "Bt4Th-getVersion rtn:" + rtnVersion);
            post(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceCallback != null) {
                        mDeviceCallback.onGetVersion(mDevice, rtnVersion);
                    }
                }
            });
            return false;
        }

        if (requestCode == RequestCode.GET_RECORD) {
            RNLog.d(TAG, "Bt4Th-getRecord:" + BackString);
            THStatus[] rtnStatus = ResponseAnalysis.statusAnalysis(temp);
            RNLog.d(TAG, "Bt4Th-getRecord rtn:" + Arrays.toString(rtnStatus));
            return false;
        }

        // Packets with this prefix go to receiveData under every request code except AUTHO. Under
        // AUTHO they are dropped, and onAuthenticated is not fired for them.
        if (BackString.startsWith("FF113355EE")) {
            if(requestCode == RequestCode.AUTHO){
                return Boolean.FALSE;
            }
            return true;
        }

        byte[] byteTemp = null;
        // Bulk bytes gather in elList, and only an even count is drained, so a two-byte
        // pair is never split across notifications. Example: with an empty list, a 7-byte packet
        // drains 6 bytes and leaves 1. A following 5-byte packet brings the list to 6, and all 6
        // are drained.
        if ((requestCode == RequestCode.AD || requestCode == RequestCode.ADFI || requestCode == RequestCode.NDFI) && temp != null) {
            int length = temp.length;
            for (int m = 0; m < length; m++) {
                elList.add(temp[m]);
            }
            //防止链表数据还不到2，导致后面截取报错
            if (elList.size() >= 2) {
                int nSizeNo2;
                if (elList.size() % 2 == 0) {
                    nSizeNo2 = elList.size();
                }else{
                    nSizeNo2 = elList.size() - 1;
                }
                byteTemp = new byte[nSizeNo2];
                for (int i = 0; i < nSizeNo2; i++) {
                    byteTemp[i] = elList.removeFirst();
                }
            }
        }

        // byteTemp stays null when the request is not bulk or fewer than 2 bytes are buffered.
        // Such packets fall through to the final return.
        if (byteTemp != null) {
            RNLog.d(TAG, "getData rtn:" + DataFormatUtil.bytes2HexString(byteTemp));

            // The values handed on are decoded from the drained even-length byteTemp. The index
            // is read before the increment, so each posted batch carries its own number: 0, 1, 2
            // and so on.
            switch (requestCode) {
                case RequestCode.AD: {
                    // The three bulk cases differ only in their label. Each one reorders the byte
                    // pairs with changeHighAndLow, decodes them with byteArray2Elec and sends them
                    // to onGetProgressData, so the receiver tells them apart only by the request
                    // it made.
                    byte[] highLowChange = DataFormatUtil.changeHighAndLow(byteTemp);
                    final Double[] values = DataFormatUtil.byteArray2Elec(highLowChange);
                    final int index = mProgressIndex++;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onGetProgressData(mDevice, values, index);
                            }
                        }
                    });
                    return false;
                }

                case RequestCode.ADFI: {
                    byte[] highLowChange = DataFormatUtil.changeHighAndLow(byteTemp);
                    final Double[] values = DataFormatUtil.byteArray2Elec(highLowChange);
                    final int index = mProgressIndex++;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onGetProgressData(mDevice, values, index);
                            }
                        }
                    });
                    return false;
                }

                case RequestCode.NDFI: {
                    byte[] highLowChange = DataFormatUtil.changeHighAndLow(byteTemp);
                    final Double[] values = DataFormatUtil.byteArray2Elec(highLowChange);
                    final int index = mProgressIndex++;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceCallback != null) {
                                mDeviceCallback.onGetProgressData(mDevice, values, index);
                            }
                        }
                    });
                    return false;
                }

            }
        }

        // isBack is set to true only in the command-word branch, which returns at once, so this
        // line always returns false.
        return isBack;

    }


    /**
     * A framed reply has three event bytes, then an op code at byte 3 and an object code at byte
     * 4, which is the layout getReturnData splits. Both must match for the packet to count as a
     * reply.
     */
    private boolean isCommandWord(byte[] temp) {
        if (temp != null && temp.length >= 5) {
            //各类判断
            if (isGetOrSet(temp[3]) && isCommand(temp[4])) {
                return true;
            }
        }
        return false;
    }

    private boolean isGetOrSet(byte temp) {
        // Only GET and SET count as op codes.
        if (temp == OPCode.GET.getValue() || temp == OPCode.SET.getValue()) {
            return true;
        }
        return false;
    }

    private boolean isCommand(byte temp) {
        // The object code must be one of these 18 OBJCode values. An unlisted byte at position 4
        // makes the packet not a reply.
        if (temp == OBJCode.VOLTAGE.getValue() || temp == OBJCode.RECORD.getValue() ||
                temp == OBJCode.NDFI.getValue() || temp == OBJCode.ADFI.getValue() ||
                temp == OBJCode.AC.getValue() || temp == OBJCode.AD.getValue() ||
                temp == OBJCode.MONITOR.getValue() || temp == OBJCode.ADVINTV.getValue() ||
                temp == OBJCode.AUTHO.getValue() || temp == OBJCode.PW.getValue() ||
                temp == OBJCode.CLEINTV.getValue() || temp == OBJCode.CLENUM.getValue() ||
                temp == OBJCode.NAME.getValue() || temp == OBJCode.MAXNUM.getValue() ||
                temp == OBJCode.CON_DIS.getValue() || temp == OBJCode.SN.getValue() ||
                temp == OBJCode.VERSION.getValue() || temp == OBJCode.CLET_ID.getValue()) {
            return true;
        }
        return false;
    }


    private ResponseBean getReturnData(BluetoothGattCharacteristic characteristic) {
        List<Byte> responseData = new ArrayList<>();

        byte[] temp = characteristic.getValue();

        if (temp == null) {
            return null;
        }
        String BackString = DataFormatUtil.bytes2HexString(temp);
        // A packet with this prefix outside CON_DIS is only logged as discarded. It is still
        // parsed and returned below.
        if (requestCode != RequestCode.CON_DIS && BackString.startsWith("FF113355EE")) {
            Log.d(TAG, "requestInt命令被舍弃了：断开了连接" + requestInt);
        }

        // This switch only logs, except for GET_NAME, which also stores the hex string in
        // emitterCode.
        switch (requestCode) {
            case RequestCode.MONITOR_START:
                Log.d(TAG, "Bt4Th-startMonitor:" + BackString);
                break;
            case RequestCode.MONITOR_STOP:
                Log.d(TAG, "Bt4Th-stopMonitor:" + BackString);
                break;
            case RequestCode.AC:
                Log.d(TAG, "Bt4Th-getAllDataCount:" + BackString);
                break;
            case RequestCode.AD:
                Log.d(TAG, "Bt4Th-getAllData:" + BackString);
                break;
            case RequestCode.GET_NAME:
                Log.d(TAG, "Bt4Th-getName:" + BackString);
                emitterCode = BackString; //获取用于判断发素上端的字符名头部
                break;
            case RequestCode.GET_MAXNUM:
                Log.d(TAG, "Bt4Th-getMaxNumber:" + BackString);
                break;
            case RequestCode.CON_DIS:
                Log.d(TAG, "Bt4Th-disConnection:" + BackString);
                break;
            case RequestCode.GET_SN:
                Log.d(TAG, "Bt4Th-getSn:" + BackString);
                break;
            case RequestCode.GET_VERSION:
                Log.d(TAG, "Bt4Th-getVersion:" + BackString);
                break;
            case RequestCode.AUTHO:
                Log.d(TAG, "Bt4Th-doAuthorization:" + BackString);
                break;
            case RequestCode.GET_RECORD:
                Log.d(TAG, "Bt4Th-getRecord:" + BackString);
                break;
            case RequestCode.NDFI:
                Log.d(TAG, "Bt4Th-getNumberDataFromIndex:" + BackString);
                break;
            case RequestCode.ADFI:
                Log.d(TAG, "Bt4Th-getAllDataFromIndex:" + BackString);
                break;
        }

        for (int i = 0; i < temp.length; i++) {
            responseData.add(temp[i]);
        }

        ResponseBean responseBean = null;

        int size = responseData.size();
        // Bytes 0 to 2 become the event, byte 3 the op code, byte 4 the object code and the rest
        // the payload, which may be empty. For example, an 8-byte packet gives 3 event bytes, the
        // op, the object and a 3-byte payload.
        if (size >= 5) {
            responseBean = new ResponseBean();
            int items;

            byte[] event = new byte[3];
            for (items = 0; items < event.length; items++) {
                // remove(0) shifts the list each time, so index 0 always holds the next unread
                // byte.
                event[items] = responseData.remove(0);
            }
            responseBean.setEvent(event);
            responseBean.setOpCode(OPCode.valueOf(responseData.remove(0)));
            responseBean.setObjCode(OBJCode.valueOf(responseData.remove(0)));

            Byte[] datas = responseData.toArray(new Byte[0]);
            byte[] dataCrc = new byte[datas.length];
            for (items = 0; items < datas.length; items++) {
                dataCrc[items] = datas[items];
            }
            responseBean.setData(dataCrc);
        }
        return responseBean;
    }

    /**
     * 回调接口
     */
    public interface BleNativeDYDeviceCallback extends BleNativeDeviceCallback {

        /**
         * Fired once the notification characteristic is set up after service discovery.
         */
        void onCreatedChannel(BleDevice bleDevice);

        /**
         * Carries the decoded authorization result, after connectedStatus has been set to match
         * it.
         */
        void onAuthenticated(BleDevice bleDevice, Boolean isSuc);

        /**
         * 名称
         */
        void onGetName(BleDevice bleDevice, String name);

        /**
         * 返回数据数量
         */
        void onGetAllDataCount(BleDevice bleDevice, int allDataCount);

        /**
         * @param bleDevice
         * @param electric 电流值
         * @param progress 批次序号
         */
        void onGetProgressData(BleDevice bleDevice, Double[] electric, int progress);

        //监测返回
        void onStartMonitor(BleDevice bleDevice, Boolean isSuc);

        void onStopMonitor(BleDevice bleDevice, Boolean isSuc);


        /**
         * Fired for each 9-byte live packet, with the decoded record index and current value.
         */
        void onUpdateNewData(BleDevice bleDevice, int index, Double value);

        /**
         * Reports the monitor state decoded as a Boolean from the MONITOR_STATUS reply.
         */
        void onGetMonitorStatus(BleDevice bleDevice, Boolean isSuc);

        void onGetSn(BleDevice bleDevice, String sn);

        void onGetVersion(BleDevice bleDevice, String version);
    }
}
