/*
 * Drives one Bluetooth LE link to a device and turns its notifications into typed results.
 * initialize binds the context and adapter, and createConnect opens GATT. The GATT callback then
 * marks the link connected, discovers services and enables notifications on the command
 * characteristic. sendRequest stores the request's code and id in static fields and writes its
 * encoded bytes. Each notification passes through checkReturn, which either handles it itself or
 * lets getReturnData parse it into a ResponseBean that onCharacteristicChanged routes by that
 * stored code. Every result, failure and disconnect reaches the caller by casting the stored
 * context to Bt4ThCallback.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.Bt4ThCallback;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.IBtConnection;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.RequestBean;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.ResponseBean;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.THStatus;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.constants.RequestCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OBJCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OPCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.util.DataFormatUtil;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.util.ResponseAnalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * One shared instance exists, reached through getInstance. The context given to initialize must
 * also implement Bt4ThCallback, because every callback casts it to that type; any other context
 * fails with ClassCastException on the first event.
 */
public class IBtConnectionImpl<T extends Context> implements IBtConnection {
    TelephonyManager mTelephonyManager;
    /**
     * initGattServices looks up this characteristic in every discovered service, and sendTHData
     * writes commands to it. The same characteristic carries the device's replies as
     * notifications.
     */
    public static final String THStringUUID = "0000ffb2-0000-1000-8000-00805f9b34fb";
    private String MEI = "";
    private final String sdk_version = "3.2.2";
    private String time = "2015-12-02 17:28:00";
    /**
     * requestInt is the caller's request id, echoed back in each bt4ThSuccess or bt4ThFailure
     * call. requestCode picks which parsing branch a notification takes. Both are static and hold
     * only the latest sendRequest, so a reply that arrives after a newer request is sent is parsed
     * and reported as the newer one.
     */
    private static int requestInt = 0;
    private static int requestCode = 0;

    /**
     * Overwritten by getReturnData with the hex string of the raw notification whenever a GET_NAME
     * reply passes through it.
     */
    private String emitterCode = "00000";
    private JSONArray data = new JSONArray();

    private String mdata;
    /**
     * Keyed by the UUID's string form, so finding the same service on a later discovery replaces
     * its entry instead of adding a second one. On disconnect the values are handed to
     * disConnectTh.
     */
    Map<String, UUID> servicesUUIDMap = new HashMap<String, UUID>();
    // Bluetooth objects.
    private boolean isRequest;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice blueToothDevice;
    /**
     * Gates sendTHData: data is written only in isConnected, which a connect sets. A disconnect
     * resets it to isNull.
     */
    public connectionStateEnum mConnectionState = connectionStateEnum.isNull;
    /**
     * Set by createConnect and set back to null by close. Service discovery, writes and disconnect
     * all go through this field, not through the gatt argument of the callbacks.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Stays null until initGattServices finds the THStringUUID characteristic. sendTHData retries
     * the lookup when it is still null.
     */
    private BluetoothGattCharacteristic mSCharacteristic;
    public String mBluetoothDeviceAddress;
    Handler mHandler = new Handler();
    /**
     * Doubles as the Bt4ThCallback target for every result, so it must be set through initialize
     * before any connection.
     */
    private T context = null;

    /**
     * Byte buffer shared across notifications for request codes 4, 12 and 13, emptied by each
     * sendRequest. A reply split over several notifications is joined here, and bytes not yet
     * drained stay for the next notification.
     */
    protected static LinkedList<Byte> elList = new LinkedList<Byte>();

    @Override
    public boolean isRequest() {
        return isRequest;
    }

    /**
     * The GATT callback sets this to true on connect and false on disconnect, so isRequest reports
     * whether the link is currently up.
     */
    public void setRequest(boolean request) {
        isRequest = request;
    }

    /**
     * The holder class loads only on the first getInstance call, so the instance is built lazily,
     * and JVM class initialization makes that creation happen once.
     */
    static class SingletonHolder {
        static IBtConnectionImpl instance = new IBtConnectionImpl();
    }

    public static IBtConnectionImpl getInstance() {
        return SingletonHolder.instance;
    }

    private IBtConnectionImpl() {
    }

    public BluetoothDevice getBlueToothDevice() {
        return this.blueToothDevice;
    }

    public void setBlueToothDevice(BluetoothDevice blueToothDevice) {
        this.blueToothDevice = blueToothDevice;
    }

    /**
     * Private because initialize is the only entry point that sets the context, which keeps the
     * adapter lookup and the callback target in step.
     */
    private void setContext(T t) {
        this.context = t;
    }

    /**
     * Blocks the calling thread for at least 500 ms, and for about 5.5 s more when the adapter has
     * to be enabled. Returns false on every path; the outcome comes later through
     * onServicesDiscovered (bt4ThConnectSucess) or onConnectionStateChange (disConnectTh).
     */
    public boolean createConnect(String address) {
        try {
            // Releases any earlier GATT handle first, so the new connectGatt does not leave an old
            // client open beside it. An exception here is ignored and the connect goes ahead.
            close();
            Thread.sleep(500);
        } catch (Exception e) {
        }
        try {
            this.mBluetoothDeviceAddress = address;
            System.out.println("IBtConnectionImpl connect" + address + this.mBluetoothGatt);
            // initialize must have run first. Otherwise mBluetoothAdapter is null and the call
            // gives up without starting a connection.
            if ((this.mBluetoothAdapter == null) || (address == null)) {
                System.out.println("IBtConnectionImpl connect BluetoothAdapter not initialized or unspecified address.");return false;
            }
            // The fixed 5 s wait gives the adapter time to switch on before getRemoteDevice and
            // connectGatt use it. Whether it is really on afterwards is not checked.
            if (!this.mBluetoothAdapter.isEnabled()) {
                this.mBluetoothAdapter.enable();
                try {
                    Thread.sleep(5000L);
                } catch (Exception e) {

                }
            }
            this.blueToothDevice = this.mBluetoothAdapter.getRemoteDevice(address);
            if (this.blueToothDevice == null) {
                System.out.println("IBtConnectionImpl Device not found.  Unable to connect.");return false;
            }
            // autoConnect is false, so Android makes a direct connection attempt. All state
            // changes arrive on mGattCallback.
            synchronized (this) {
                System.out.println("准备连接");
                this.mBluetoothGatt = this.blueToothDevice.connectGatt(this.context, false, this.mGattCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the context is non-null and both the BluetoothManager and its adapter
     * are available. A manager from an earlier call is reused. The context is stored even when the
     * adapter lookup then fails.
     */
    public boolean initialize(T context) {
        boolean result = false;
        System.out.println("IBtConnectionImpl initialize" + this.mBluetoothManager);
        if (context == null) {
            System.out.println("IBtConnectionImpl initialize context is null");
        } else {
            setContext(context);
            if (this.mBluetoothManager == null) {
                this.mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            if (this.mBluetoothManager == null) {
                System.out.println("IBtConnectionImpl initialize context is null");return false;
            }
            this.mBluetoothAdapter = this.mBluetoothManager.getAdapter();
            if (this.mBluetoothAdapter == null) {
                System.out.println("IBtConnectionImpl Unable to obtain a BluetoothAdapter");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Clearing elList before the write stops bytes left from an earlier data reply from being
     * joined onto this one. The code and id are stored before writing, so a reply that arrives at
     * once is already routed correctly. A write that is not queued calls bt4ThFailure. An
     * exception returns false with no callback.
     */
    public boolean sendRequest(RequestBean request) {
        System.out.println("IBtConnectionImpl 已经连接上蓝牙，环境就绪，发送命令开始........ ");
        requestCode = request.getRequestCode();
        requestInt = request.getRequest();
        elList.clear();
        byte[] con = request.toTrancation();
        System.out.println(DataFormatUtil.bytes2HexString(con));
        try {
            if (sendTHData(con)) {
                System.out.println("IBtConnectionImpl 命令数据发送成功");return Boolean.TRUE.booleanValue();
            }
            ((Bt4ThCallback) this.context).bt4ThFailure(requestInt);
            System.out.println("IBtConnectionImpl 发送数据失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE.booleanValue();
    }

    /**
     * Unlike disconnect, this frees the GATT client at once and nulls the field. The disconnect
     * branch of the callback calls it after collecting the service UUIDs.
     */
    public void close() {
        System.out.println("IBtConnectionImpl close");
        if (this.mBluetoothGatt != null) {
            this.mBluetoothGatt.close();
            this.mBluetoothGatt = null;
        }
    }

    /**
     * Only asks the stack to disconnect. The cleanup (close, state reset, disConnectTh) runs
     * later, when onConnectionStateChange reports STATE_DISCONNECTED.
     */
    public void disconnect() {
        System.out.println("IBtConnectionImpl disconnect");
        if ((this.mBluetoothAdapter == null) || (this.mBluetoothGatt == null)) {
            System.out.println("IBtConnectionImpl BluetoothAdapter not initialized");
        } else {
            this.mBluetoothGatt.disconnect();
        }
    }

    /**
     * Keeps each service's UUID, takes the THStringUUID characteristic for commands and turns on
     * its notifications, which carry the replies.
     */
    private void initGattServices(List<BluetoothGattService> gattServices) {
        // When more than one service holds the characteristic, the last one found is kept. A GATT
        // write to the descriptor is still needed after setCharacteristicNotification, or the
        // device does not send notifications.
        for (BluetoothGattService service : gattServices) {
            this.servicesUUIDMap.put(service.getUuid().toString(), service.getUuid());
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(THStringUUID));
            if (characteristic != null) {
                this.mSCharacteristic = characteristic;
                this.mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                // 0x2902 is the standard Client Characteristic Configuration Descriptor. Writing
                // ENABLE_NOTIFICATION_VALUE to it turns notifications on at the device side.
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    this.mBluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    public static enum connectionStateEnum {
        isNull, isConnecting, isConnected, isDisconnecting;
        private connectionStateEnum() {
        }
    }

    /**
     * Android calls these methods on a Binder thread, not on the thread that called createConnect
     * or sendRequest, and they read and write the same fields.
     */
    protected final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                // The 500 ms sleep blocks the GATT callback thread before service discovery
                // starts.
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    System.out.println("BluetoothGattCallback----onConnectionStateChange" + newState);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // isConnected is set before discovery finishes, so a sendRequest in that
                    // window finds mSCharacteristic still null. sendTHData covers that case by
                    // running initGattServices itself.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        IBtConnectionImpl.this.setRequest(Boolean.TRUE.booleanValue());
                        IBtConnectionImpl.this.mConnectionState = IBtConnectionImpl.connectionStateEnum.isConnected;
                        if (IBtConnectionImpl.this.mBluetoothGatt.discoverServices()) {
                            System.out.println(" BluetoothGattCallback Attempting to start service discovery:");
                        } else {
                            System.out.println("BluetoothGattCallback Attempting to start service discovery:not success");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        IBtConnectionImpl.this.setRequest(Boolean.FALSE.booleanValue());
                        IBtConnectionImpl.this.mConnectionState = IBtConnectionImpl.connectionStateEnum.isNull;
                        System.out.println("BluetoothGattCallback Disconnected from GATT server.");
                        // The UUIDs are copied out before close so the caller still learns which
                        // services the lost device offered.
                        List<UUID> uuids = new ArrayList<UUID>();
                        for(Map.Entry<String,UUID> entry : servicesUUIDMap.entrySet()){
                            uuids.add(entry.getValue());
                        }
                        IBtConnectionImpl.this.close();
                        ((Bt4ThCallback) IBtConnectionImpl.this.context).disConnectTh(uuids.toArray(new UUID[uuids.size()]));
                    }
                }


                // A failed discovery is only logged, so the caller gets neither bt4ThConnectSucess
                // nor a failure callback, and the link stays marked connected.
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    System.out.println("onServicesDiscovered " + status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        IBtConnectionImpl.this.initGattServices(IBtConnectionImpl.this.mBluetoothGatt.getServices());
                        ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThConnectSucess();
                    } else {
                        System.out.println("BluetoothGattCallback onServicesDiscovered received:" + status);
                    }
                }


                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                }


                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        System.out.println("onCharacteristicRead" + characteristic.getUuid().toString());
                    }
                }


                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    System.out.println("onDescriptorWrite  " + descriptor.getUuid().toString() + " " + status);
                }


                // checkReturn decides whether a notification needs the generic parse here. It
                // returns true only for command echoes (isCommandWord) and for FF113355EE-prefixed
                // replies to requests other than AUTHO. Every other notification is either handled
                // inside checkReturn or dropped.
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    if (IBtConnectionImpl.this.checkReturn(characteristic)) {
                        ResponseBean response = IBtConnectionImpl.this.getReturnData(characteristic);
                        // getReturnData gives null when the notification has fewer than 5 bytes or
                        // no value at all, and that is reported as a failure of the current
                        // request.
                        if (response == null) {
                            ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThFailure(requestCode);
                            return;
                        }
                        Boolean rtn = null;
                        // AD, GET_VERSION, GET_RECORD, NDFI and ADFI only log here. Their data
                        // reaches the caller from checkReturn, through the raw-reply branches or
                        // the elList buffer.
                        switch (requestCode) {
                            case RequestCode.MONITOR_START:
                                System.out.println("Bt4Th-startMonitor:" + response);
                                rtn = ResponseAnalysis.booleanAnalysis(response, OPCode.SET, OBJCode.MONITOR);
                                System.out.println("Bt4Th-startMonitor:" + rtn);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, rtn);
                                break;
                            case RequestCode.MONITOR_STOP:
                                System.out.println("Bt4Th-stopMonitor:" + response);
                                rtn = ResponseAnalysis.booleanAnalysis(response, OPCode.SET, OBJCode.MONITOR);
                                System.out.println("Bt4Th-stopMonitor:" + rtn);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, rtn);
                                break;
                            case RequestCode.AC:
                                System.out.println("Bt4Th-getAllDataCount:" + response);
                                // intAnalysis may return null, in which case the count stays null
                                // and bt4ThSuccess is still called with null. Only the first value
                                // of the array is reported. GET_MAXNUM below follows the same
                                // rule.
                                Integer[] values = ResponseAnalysis.intAnalysis(response, OPCode.GET, OBJCode.AC);
                                Integer count = null;
                                if (null != values) {
                                    count = values[0];
                                }
                                System.out.println("Bt4Th-getAllDataCount:" + count);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, count);
                                break;
                            case RequestCode.AD:
                                System.out.println("Bt4Th-getAllData:" + response);
                                rtn = ResponseAnalysis.booleanAnalysis(response, OPCode.GET, OBJCode.AD);
                                System.out.println("Bt4Th-getAllData:" + rtn.toString());
                                break;
                            case RequestCode.GET_NAME:
                                System.out.println("Bt4Th-getName:" + response);
                                String name = ResponseAnalysis.stringASCIIAnalysis(response, OPCode.GET, OBJCode.NAME);
                                System.out.println("Bt4Th-getName:" + name);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, name);
                                break;
                            case RequestCode.GET_MAXNUM:
                                System.out.println("Bt4Th-getMaxNumber:" + response);
                                Integer[] maxValues = ResponseAnalysis.intAnalysis(response, OPCode.GET, OBJCode.MAXNUM);
                                count = null;
                                if (null != maxValues) {
                                    count = maxValues[0];
                                }
                                System.out.println("Bt4Th-getMaxNumber:" + count);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, count);
                                break;
                            case RequestCode.CON_DIS:
                                System.out.println("Bt4Th-disConnection:" + response);
                                rtn = ResponseAnalysis.booleanAnalysis(response, OPCode.SET, OBJCode.CON_DIS);
                                System.out.println("Bt4Th-disConnection:" + rtn);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, rtn);
                                // Success is reported before disconnecting. disconnect then leads
                                // to the STATE_DISCONNECTED callback, which closes the client and
                                // calls disConnectTh.
                                IBtConnectionImpl.this.disconnect();
                                break;
                            case RequestCode.GET_SN:
                                System.out.println("Bt4Th-getSn:" + response);
                                String sn = ResponseAnalysis.stringASCIIAnalysis(response, OPCode.GET, OBJCode.SN);
                                System.out.println("Bt4Th-getSn:" + sn);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, sn);
                                break;
                            case RequestCode.GET_VERSION:
                                System.out.println("Bt4Th-getVersion:" + response);
                                String version = ResponseAnalysis.stringASCIIAnalysis(response, OPCode.GET, OBJCode.VERSION);
                                System.out.println("Bt4Th-getVersion:" + version);
                                break;
                            case RequestCode.AUTHO:
                                System.out.println("Bt4Th-doAuthorization:" + response);
                                rtn = ResponseAnalysis.booleanAnalysis(response, OPCode.GET, OBJCode.AUTHO);
                                System.out.println("Bt4Th-doAuthorization:" + rtn);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, rtn);
                                break;
                            case RequestCode.GET_RECORD:
                                System.out.println("Bt4Th-getRecord:" + response);
                                THStatus[] ts = ResponseAnalysis.statusAnalysis(response, OPCode.GET, OBJCode.RECORD);
                                System.out.println("Bt4Th-getRecord:" + ts);
                                break;
                            case RequestCode.NDFI:
                                System.out.println("Bt4Th-getNumberDataFromIndex:" + response);
                                double[] numberData = ResponseAnalysis.electricAnalysis(response, OPCode.GET, OBJCode.NDFI);
                                System.out.println("Bt4Th-getNumberDataFromIndex:" + Arrays.toString(numberData));
                                break;
                            case RequestCode.ADFI:
                                System.out.println("Bt4Th-getAllDataFromIndex:" + response);
                                double[] dataFromIndex = ResponseAnalysis.electricAnalysis(response, OPCode.GET, OBJCode.ADFI);
                                System.out.println("Bt4Th-getAllDataFromIndex:" + Arrays.toString(dataFromIndex));
                                break;
                            case RequestCode.MONITOR_STATUS:
                                System.out.println("Bt4Th-getMonitorStatus:" + response);
                                Boolean monitorStatus = ResponseAnalysis.intToBooleanAnalysis(response, OPCode.GET, OBJCode.MONITOR);
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, monitorStatus);
                                System.out.println("Bt4Th-getMonitorStatus:" + monitorStatus);
                                break;
                        }
                    }

                }
            };

    /**
     * The write happens only while mConnectionState is isConnected. Otherwise nothing is sent.
     * Returns whether the write was queued.
     */
    private boolean sendTHData(byte[] sendData) {
        if (this.mConnectionState == connectionStateEnum.isConnected) {
            // Covers a write issued after isConnected is set but before onServicesDiscovered has
            // stored the characteristic.
            if (this.mSCharacteristic == null) {
                System.out.println("sendTHData 11111");
                initGattServices(this.mBluetoothGatt.getServices());
            }
            this.mSCharacteristic.setValue(sendData);
            return this.mBluetoothGatt.writeCharacteristic(this.mSCharacteristic);
        }
        return false;
    }

    /**
     * Returns true only when the notification should go on to getReturnData and the request-code
     * switch. A false return means the data was handled here or dropped, and it is also the result
     * for an empty value.
     */
    protected boolean checkReturn(BluetoothGattCharacteristic returnData) {
        System.out.println("$$$$$$$$$$$$校验返回结果");
        byte[] electricbyte = null;
        Boolean flag = Boolean.FALSE;
        byte[] temp = returnData.getValue();

        if (temp != null) {
            //校验返回值事件类型：命令，通知
            byte[] tempbyte = temp;
            String returnStr = DataFormatUtil.bytes2HexString(tempbyte);

            // A 9-byte notification is a live reading handled whatever request is pending. Bytes 6
            // and 5 give the index, 8 and 7 the current, and 2 and 1 the battery voltage, each
            // pair taken with the higher offset first. The result goes to bt4ThElec.
            if (tempbyte.length == 9) {
                System.out.println("*返回值*：" + DataFormatUtil.bytes2HexString(tempbyte));
                // 电流序号
                byte[] eleByteNumber = new byte[]{
                        tempbyte[6],
                        tempbyte[5]
                };
                byte[] eleByte = new byte[]{
                        tempbyte[8],//电流
                        tempbyte[7]//电流
                };

                byte[] eccByte = new byte[]{
                        tempbyte[2],//电池电压
                        tempbyte[1]//电池电压
                };
                Integer[] eleByteNum = DataFormatUtil.byteArray2Int(eleByteNumber);
                Double[] elc = DataFormatUtil.byteArray2Elec(eleByte);
                Double[] ecc = DataFormatUtil.byteArray2Vcc(eccByte);
                // ecc is used without its own null or length check, so only the index and current
                // arrays gate the bt4ThElec call.
                if (elc != null && elc.length > 0 && eleByteNum != null && eleByteNum.length > 0) {
                    System.out.println("checkReturn： 电流序号" + eleByteNum[0] + " 电流值" + elc[0]);
                    ((Bt4ThCallback) context).bt4ThElec(eleByteNum[0], elc[0], ecc[0]);
                    JSONArray datas = new JSONArray();
                    JSONArray data = new JSONArray();
                    datas.put(data.put(eleByteNum[0]).put(elc[0]));
                }

            } else {
                System.out.println("checkReturn：返回命为：" + returnStr);

                // A command echo must come before the raw-reply checks. Otherwise a GET_VERSION or
                // GET_RECORD echo would be read as payload text instead of going through the
                // ResponseBean parse.
                if (isCommandWord(tempbyte)) {
                    System.out.println("command true");
                    flag = Boolean.TRUE;
                } else if (requestCode == RequestCode.GET_VERSION) {
                    System.out.println("Bt4Th-getVersion:" + returnStr);
                    String version = ResponseAnalysis.stringASCIIAnalysis(tempbyte);
                    System.out.println("Bt4Th-getVersion rtn:" + version);
                    ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, version);
                } else if (requestCode == RequestCode.GET_RECORD) { //获取状态记录
                    System.out.println("Bt4Th-getRecord:" + returnStr);
                    THStatus[] statuses = ResponseAnalysis.statusAnalysis(tempbyte);
                    System.out.println("Bt4Th-getRecord rtn:" + Arrays.toString(statuses));
                    ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, statuses);
                } else if (returnStr.startsWith("FF113355EE")) {
                    if (requestCode == RequestCode.AUTHO) {
                        ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, Boolean.TRUE);

                    } else {
                        flag = Boolean.TRUE;
                    }

                } else { //返回电流
                    byte[] temps = null;

                    // Data streams for AD, ADFI and NDFI can span notifications. For any other
                    // request, a notification that reaches this branch is dropped.
                    if (requestCode == RequestCode.AD || requestCode == RequestCode.ADFI || requestCode == RequestCode.NDFI) {
                        if (temp != null) {
                            int length = temp.length;
                            for (int i = 0; i < length; i++) {

                                elList.add(Byte.valueOf(temp[i]));
                            }

                            // Only an even number of bytes is drained, because each value is a
                            // 2-byte pair. With 1 byte left over and a 20-byte notification,
                            // elList holds 21, so 20 are drained and 1 waits for the next
                            // notification. With a single byte buffered, nothing is sent.
                            if (elList.size() >= 2) {
                                int size1 = elList.size();

                                if (size1 % 2 != 0) {
                                    size1 = elList.size() - 1;
                                } else {
                                    size1 = elList.size();
                                }
                                temps = new byte[size1];

                                for (int i = 0; i < temps.length; i++) {
                                    temps[i] = elList.removeFirst().byteValue();
                                }

                            }


                        }


                    }


                    if (temps != null) {
                        System.out.println("getData rtn:" + DataFormatUtil.bytes2HexString(temps));
                        switch (requestCode) {
                            case RequestCode.AD:
                                // changeHighAndLow reorders the drained bytes before
                                // byteArray2Elec turns them into values. The AD, ADFI and NDFI
                                // branches differ only in their log text, and each calls
                                // bt4ThSuccess once per drained chunk, not once per full reply.
                                Double[] allData = DataFormatUtil.byteArray2Elec(DataFormatUtil.changeHighAndLow(temps));
                                System.out.println("getAllData rtn:" + Arrays.toString(allData));
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, allData);
                                break;
                            case RequestCode.ADFI:
                                Double[] dataFromIndex = DataFormatUtil.byteArray2Elec(DataFormatUtil.changeHighAndLow(temps));
                                System.out.println("getAllDataFromIndex rtn:" + Arrays.toString(dataFromIndex));
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, dataFromIndex);
                                break;
                            case RequestCode.NDFI:
                                Double[] numberData = DataFormatUtil.byteArray2Elec(DataFormatUtil.changeHighAndLow(temps));
                                System.out.println("getNumberDataFromIndex rtn:" + Arrays.toString(numberData));
                                ((Bt4ThCallback) IBtConnectionImpl.this.context).bt4ThSuccess(requestInt, numberData);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else {
            flag = Boolean.FALSE;
        }

        return flag;
    }

    /**
     * Needs at least 5 bytes, with an opcode at offset 3 and an object code at offset 4. That is
     * the same layout getReturnData uses to build a ResponseBean.
     */
    private boolean isCommandWord(byte[] returnData) {
        // 判断返回的是命令字
        if (returnData != null && returnData.length >= 5) {
            if (isGetOrSet(returnData[3]) && isCommand(returnData[4])) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only GET and SET are accepted as opcodes.
     */
    private boolean isGetOrSet(byte b) {
        if (b == OPCode.GET.getValue() || b == OPCode.SET.getValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches the byte against a fixed set of OBJCode values. A byte outside the set makes the
     * notification count as payload instead of a command echo.
     */
    private boolean isCommand(byte b) {
        if (b == OBJCode.VOLTAGE.getValue() ||
                b == OBJCode.RECORD.getValue() ||
                b == OBJCode.NDFI.getValue() ||
                b == OBJCode.ADFI.getValue() ||
                b == OBJCode.AC.getValue() ||
                b == OBJCode.AD.getValue() ||
                b == OBJCode.MONITOR.getValue() ||
                b == OBJCode.ADVINTV.getValue() ||
                b == OBJCode.AUTHO.getValue() ||
                b == OBJCode.PW.getValue() ||
                b == OBJCode.CLEINTV.getValue() ||
                b == OBJCode.CLENUM.getValue() ||
                b == OBJCode.NAME.getValue() ||
                b == OBJCode.MAXNUM.getValue() ||
                b == OBJCode.CON_DIS.getValue() ||
                b == OBJCode.SN.getValue() ||
                b == OBJCode.VERSION.getValue() ||
                b == OBJCode.CLET_ID.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * Gives null when the value is null or shorter than 5 bytes. Otherwise the first 3 bytes
     * become the event, byte 3 the OPCode and byte 4 the OBJCode, and the rest is the data. For
     * example, 7 bytes give a 3-byte event and 2 data bytes.
     */
    private ResponseBean getReturnData(BluetoothGattCharacteristic returnData) {

        List<Byte> responseData = new ArrayList<Byte>();
        byte[] temp = returnData.getValue();
        if (temp != null) {
            String str = DataFormatUtil.bytes2HexString(temp);
            // The failure is reported here, but a bean is still built and returned, so
            // onCharacteristicChanged also runs its request-code branch for the same reply.
            if (requestCode != RequestCode.CON_DIS && str.startsWith("FF113355EE")) {
                ((Bt4ThCallback) this.context).bt4ThFailure(requestInt);
                System.out.println("requestInt命令被舍弃了：断开了连接" + requestInt);
            }
            switch (requestCode) {
                case RequestCode.MONITOR_START:
                    System.out.println("Bt4Th-startMonitor:" + str);
                    break;
                case RequestCode.MONITOR_STOP:
                    System.out.println("Bt4Th-stopMonitor:" + str);
                    break;
                case RequestCode.AC:
                    System.out.println("Bt4Th-getAllDataCount:" + str);
                    break;
                case RequestCode.ADFI:
                    System.out.println("Bt4Th-getAllDataFromIndex:" + str);
                    break;
                case RequestCode.AD:
                    System.out.println("Bt4Th-getAllData:" + str);
                    break;
                case RequestCode.GET_NAME:
                    System.out.println("Bt4Th-getName:" + str);
                    // The stored value is the hex string of the whole notification, header
                    // included, not the decoded name.
                    this.emitterCode = str;
                    break;
                case RequestCode.GET_MAXNUM:
                    System.out.println("Bt4Th-getMaxNumber:" + str);
                    break;
                case RequestCode.CON_DIS:
                    System.out.println("Bt4Th-disConnection:" + str);
                    break;
                case RequestCode.GET_SN:
                    System.out.println("Bt4Th-getSn:" + str);
                    break;
                case RequestCode.GET_VERSION:
                    System.out.println("Bt4Th-getVersion:" + str);
                    break;
                case RequestCode.AUTHO:
                    System.out.println("Bt4Th-doAuthorization:" + str);
                    break;
                case RequestCode.GET_RECORD:
                    System.out.println("Bt4Th-getRecord:" + str);
                    break;
                case RequestCode.NDFI:
                    System.out.println("Bt4Th-getNumberDataFromIndex:" + str);
                default:
                    break;
            }
            for (int i = 0; i < temp.length; i++) {
                responseData.add(temp[i]);
            }
        }

        ResponseBean bean = null;
        // The List.remove(0) calls take bytes from the front in order, so the event, opcode and
        // object code are read in wire order and only the payload remains for the data array.
        if (responseData.size() >= 5) {
            bean = new ResponseBean();
            byte[] event = new byte[3];
            for (int i = 0; i < event.length; i++) {
                event[i] = responseData.remove(0);
            }
            bean.setEvent(event);
            // OPCode.valueOf and OBJCode.valueOf are given the raw byte. isCommandWord has checked
            // these two bytes only for command echoes; on the FF113355EE path they reach these
            // lookups unchecked.
            bean.setOpCode(OPCode.valueOf(responseData.remove(0)));
            bean.setObjCode(OBJCode.valueOf(responseData.remove(0)));
            Byte[] array = responseData.toArray(new Byte[0]);
            byte[] datas = new byte[array.length];
            for (int i = 0; i < array.length; i++) {
                datas[i] = (byte) array[i];
            }
            bean.setData(datas);
        }
        return bean;
    }
}
