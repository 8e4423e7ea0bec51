/*
 * Bridges Bluetooth LE meters, a card reader, scanner broadcasts and a serial strip meter to
 * JavaScript. JavaScript calls the @ReactMethod entry points to scan, connect, send commands or
 * compute. Results come back as named events through mEventManager, or through a Promise for
 * lookups and card reads. Discovery and lookup all go through the BleDeviceManager fetched on each
 * call. It holds one search type and one discover listener, so each start-scan call replaces the
 * listener installed before it. Connecting has two stages: connect() takes a link callback, and
 * only when services are discovered is a per-model result callback chosen by device-name prefix.
 */
package com.velraria.comm.mylibrary;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.velraria.comm.DGMS.algorithm.Algorithm20;
import com.velraria.comm.mylibrary.NativeDevice.BleDynamicGlucose;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeAccuGlucoseDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeBeneCheckerDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeBioLandGlucoseDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoBPDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoGGlucoseDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeHMDGlucoseDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoBPDevice.BleNativeRBPDeviceCallback;
import com.velraria.comm.mylibrary.NativeDevice.GlucoseData;
import com.velraria.comm.mylibrary.NativeDevice.InvsIdCard;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.fenretro.gluc.McuDataOperateAndAnysis;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Implements both BleDeviceManager callback interfaces itself, so the constructor can register
 * this instance as the manager's device-list listener and Bluetooth-status listener. Most methods
 * are synchronized on this instance. The methods that start a Thread release that lock as soon as
 * the thread starts, so the work done on the thread is not guarded by it.
 */
public class RNMethodModule extends ReactContextBaseJavaModule  implements BleDeviceManager.UpdateDeviceListCallback, BleDeviceManager.BTStatusCallback {

    private Activity _activity = null;
    private String TAG = "RN_Android";
    /**
     * Gate for onUpdateDeviceList: while false, device-list updates from the manager are dropped
     * instead of forwarded. Only startUpdateDeviceList and stopUpdateDeviceList write it. Both are
     * synchronized, as is the reader, so the flag is never read halfway through a change.
     */
    private boolean mIsUpdateDeviceList = false;
    /**
     * Last card reader connected by startCardReaderScan or connectCardReader. readCard and
     * stopCardReaderScan never read this field; they search the manager's device list for a name
     * beginning with INVS300 instead.
     */
    BTCSFZReaderDevice mReaderDevice;

    private ReactApplicationContext mReactContext;
    /**
     * Sink for every event this module emits. It is created once in the constructor, and every
     * callback below sends through this one instance.
     */
    public KOJNativeEventManager mEventManager;

    public RNMethodModule(ReactApplicationContext reactContext){

        super(reactContext);

        mReactContext = reactContext;
        // Both scanner broadcast actions go to one receiver. It stays registered for the module's
        // whole lifetime and is unregistered only in invalidate.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.scancontext");
        intentFilter.addAction("com.android.scanservice.scancontext");
        mReactContext.registerReceiver(this.mScanDataReceiver, intentFilter);
        mEventManager = new KOJNativeEventManager(reactContext);
        // The manager is fetched by context on each call rather than kept in a field. This module
        // becomes its device-list and Bluetooth-status listener, and manager logging starts
        // switched off until JavaScript calls showLog(true).
        BleDeviceManager.get(mReactContext).setUpdateDeviceListCallback(this);
        BleDeviceManager.get(mReactContext).setStatusCallback(this);
        BleDeviceManager.get(mReactContext).showLog(false);
    }

    /**
     * Turns a scanner broadcast into a SCAN_CODE event. The two actions are handled alike and
     * differ only in the deviceStatus they report, ScanResultFront or ScanResultBackground, so
     * JavaScript can tell which source sent the code. The code itself is the Scan_context string
     * extra, and any other action is ignored.
     */
    private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ( action.equals("com.android.scancontext") )
            {
                String scanResult = intent.getStringExtra("Scan_context");
                Log.i(TAG,"card info1:"+intent.getExtras().toString());
                WritableMap params = Arguments.createMap();
                params.putString("deviceStatus", "ScanResultFront");
                params.putString("result", scanResult);
                mEventManager.sendCustomEvent("SCAN_CODE", params);
            }
            else if ( action.equals("com.android.scanservice.scancontext") )
            {
                String scanResult = intent.getStringExtra("Scan_context");
                Log.i(TAG,"card info2:"+intent.getExtras().toString());
                WritableMap params = Arguments.createMap();
                params.putString("deviceStatus", "ScanResultBackground");
                params.putString("result", scanResult);
                mEventManager.sendCustomEvent("SCAN_CODE", params);
            }
        }
    };

    @Override
    public String getName() {
        // JavaScript reaches every @ReactMethod below through this exact name, so changing it
        // breaks all callers on the JavaScript side.
        return "RNMethodModule";
    }

    @Override
    public void invalidate() {
        // Undoes what the constructor and startMonitT8601MD set up: the broadcast receiver is
        // unregistered, and any running strip-meter reader is stopped before the base class tears
        // the module down. The BleDeviceManager listeners set in the constructor are not cleared
        // here.
        mReactContext.unregisterReceiver(mScanDataReceiver);
        if (mMcuDataOptAnysis != null) {
            mMcuDataOptAnysis.stopReceiveData();
        }
        super.invalidate();
    }

    @Override
    public synchronized void onUpdateDeviceList(ArrayList<BleDevice> allDevices) {
        if (mIsUpdateDeviceList) {
            WritableArray deviceList = Arguments.createArray();
            int deviceCount = allDevices.size();
            for (int i = 0; i < deviceCount; ++i) {
                BleDevice device = allDevices.get(i);
                if (device.getNativeDevice() != null) {
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", device.getDeviceState() + "");
                    info.putString("connectedStatus", device.getNativeDevice().getConnectedStatus());
                    info.putString("deviceDisplayName", device.getNativeDevice().getDeviceDisplayName());
                    deviceList.pushMap(info);
                }
            }
            mEventManager.sendCustomEvent("UPDATE_DEVICE_LIST", deviceList);
        }
    }

    @ReactMethod
    public synchronized void startUpdateDeviceList() {
        mIsUpdateDeviceList = true;
    }

    @ReactMethod
    public synchronized void stopUpdateDeviceList() {
        mIsUpdateDeviceList = false;
    }

    @ReactMethod
    public synchronized void forceUpdateDeviceList() {
        // Asks the manager to post a list update. The event reaches JavaScript only if
        // startUpdateDeviceList has switched forwarding on.
        BleDeviceManager.get(mReactContext).postUpdateDeviceList();
    }

    @ReactMethod
    public synchronized void showLog(boolean show) {
        BleDeviceManager.get(mReactContext).showLog(show);
    }

    @ReactMethod
    public synchronized void startCardReaderScan(final Promise promise) {
        new Thread() {
            @Override
            public void run() {
                BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_CARD_READER);
                BleDeviceManager.get(mReactContext).enableBleScan();
                BleDeviceManager.get(mReactContext).setDiscoverListener(new BleDeviceManager.DiscoverListener() {
                    @Override
                    public void onEvent(BleDeviceManager.DiscoverEvent event) {
                        BleDevice device = event.getDevice();
                        String deviceName = device.getDeviceName();

                        // Only INVS300 readers are handled. The device is cast to
                        // BTCSFZReaderDevice, so a device with that name prefix but another class
                        // would throw ClassCastException.
                        if (deviceName.startsWith("INVS300")) {
                            try {
                                // The 200 ms pause runs on the thread that delivers the discovery,
                                // before the scan is switched off and the connection attempt
                                // begins.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            BleDeviceManager.get(null).disableBleScan();

                            mReaderDevice = (BTCSFZReaderDevice) device;
                            // Of the reader callbacks only onDisconnect does anything. It emits
                            // DISCONNECT_BT_DEVICE with deviceStatus disconnect, so JavaScript
                            // learns of a dropped reader only through that event.
                            mReaderDevice.setDeviceCallback(new BTCSFZReaderDevice.BTCSFZReaderDeviceCallback() {
                                @Override
                                public void onConnect(BleDevice device) {

                                }

                                @Override
                                public void onBonded(BleDevice device) {

                                }

                                @Override
                                public void onDisconnect(BleDevice device) {
                                    WritableMap info = Arguments.createMap();
                                    info.putString("deviceName", device.getDeviceName());
                                    info.putString("deviceMac", device.getMacAddress());
                                    info.putString("deviceStatus", "disconnect");
                                    mEventManager.sendCustomEvent("DISCONNECT_BT_DEVICE", info);
                                }

                                @Override
                                public void onResult(BleDevice device, InvsIdCard card) {

                                }

                                @Override
                                public void onError(BleDevice device, String error) {

                                }

                                @Override
                                public void onGetServices(BleDevice device) {

                                }

                                @Override
                                public void onConnectError(BleDevice device, String error) {

                                }
                            });
                            // The promise is settled from the connect state read right after
                            // tryConnect returns. Connected resolves with the string connected;
                            // any other state rejects with code 400.
                            mReaderDevice.tryConnect();
                            if (mReaderDevice.getDeviceState() == BleDevice.DeviceConnectState.Connected) {
                                promise.resolve("connected");
                            } else {
                                promise.reject("400", "error");
                            }
                        }
                    }
                });
            }
        }.start();
    }

    @ReactMethod
    public synchronized void connectCardReader(final String deviceMac, final Promise promise) {
        new Thread() {
            @Override
            public void run() {
                final BleDevice bleDevice = BleDeviceManager.get(mReactContext).getDevice(deviceMac);
                if (bleDevice == null) {
                    promise.reject("400", "no device");
                } else if (!bleDevice.getDeviceName().startsWith("INVS300")) {
                    promise.reject("400", "no device");
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Scanning is paused only for the tryConnect call and switched back on right
                    // after it, whatever the outcome.
                    BleDeviceManager.get(null).disableBleScan();

                    mReaderDevice = (BTCSFZReaderDevice) bleDevice;
                    mReaderDevice.setDeviceCallback(new BTCSFZReaderDevice.BTCSFZReaderDeviceCallback() {
                        @Override
                        public void onConnect(BleDevice device) {

                        }

                        @Override
                        public void onBonded(BleDevice device) {
                        }

                        @Override
                        public void onDisconnect(BleDevice device) {
                            WritableMap info = Arguments.createMap();
                            info.putString("deviceName", device.getDeviceName());
                            info.putString("deviceMac", device.getMacAddress());
                            info.putString("deviceStatus", "disconnect");
                            mEventManager.sendCustomEvent("DISCONNECT_BT_DEVICE", info);
                        }

                        @Override
                        public void onResult(BleDevice device, InvsIdCard card) {

                        }

                        @Override
                        public void onError(BleDevice device, String error) {

                        }

                        @Override
                        public void onGetServices(BleDevice device) {

                        }

                        @Override
                        public void onConnectError(BleDevice device, String error) {
                        }
                    });
                    mReaderDevice.tryConnect();
                    BleDeviceManager.get(null).enableBleScan();
                    if (mReaderDevice.getDeviceState() == BleDevice.DeviceConnectState.Connected) {
                        promise.resolve("connected");
                    } else {
                        promise.reject("400", "error");
                    }
                }
            }
        }.start();
    }

    @ReactMethod
    public synchronized void stopCardReaderScan(Promise promise) {
        BleDeviceManager.get(mReactContext).disableBleScan();
        BleDeviceManager.get(mReactContext).setDiscoverListener(null);
        BTCSFZReaderDevice scanner = null;
        // The size is taken once from this list, but each element is read through a fresh
        // getDevices() call. The loop stops at the first match.
        ArrayList<BleDevice> devices_in_list = BleDeviceManager.get(null).getDevices();
        int devices_number = devices_in_list.size();
        for (int i = 0; i < devices_number; i++) {
            BleDevice device = BleDeviceManager.get(null).getDevices().get(i);
            String deviceName = device.getDeviceName();
            if (deviceName.startsWith("INVS300")) {
                scanner = (BTCSFZReaderDevice) device;
                break;
            }
        }
        if (scanner == null) {
            Log.i(TAG, "no reader device");
            if (promise != null) {
                promise.reject("400", "no device");
            }
        } else {
            scanner.setDeviceCallback(null);
            scanner.disconnect();
            if (promise != null) {
                promise.resolve("disconnect");
            }
        }
    }

    @ReactMethod
    public synchronized void readCard(final Promise promise) {
        new Thread() {
            @Override
            public void run() {
                BTCSFZReaderDevice scanner = null;
                ArrayList<BleDevice> devices_in_list = BleDeviceManager.get(null).getDevices();
                int devices_number = devices_in_list.size();

                for (int i = 0; i < devices_number; i++) {
                    BleDevice device = BleDeviceManager.get(null).getDevices().get(i);
                    String deviceName = device.getDeviceName();

                    if (deviceName.startsWith("INVS300")) {
                        scanner = (BTCSFZReaderDevice) device;
                        break;
                    }

                }
                if (scanner == null) {
                    Log.i(TAG, "no reader device");
                    if (promise != null) {
                        promise.reject("400", "no device");
                    }
                } else {
                    InvsIdCard idCard = scanner.readCard();
                    if (idCard == null) {
                        Log.i(TAG, "得到的数据为空");
                        if (promise != null) {
                            promise.reject("400", "no data");
                        }
                    } else {
                        Log.i(TAG, idCard.getName() + idCard.getAddress() + idCard.getBirth());
                        WritableMap cardData = Arguments.createMap();
                        cardData.putString("name", idCard.getName());
                        cardData.putString("address", idCard.getAddress());
                        cardData.putString("birth", idCard.getBirth());
                        cardData.putString("end", idCard.getEnd());
                        cardData.putString("idNo", idCard.getIdNo());
                        cardData.putString("nation", idCard.getNation());
                        cardData.putString("police", idCard.getPolice());
                        cardData.putString("sex", idCard.getSex());
                        cardData.putString("start", idCard.getStart());
                        promise.resolve(cardData);
                    }
                }
            }
        }.start();
    }

    @ReactMethod
    public synchronized void startScanGlucose() {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE);
        BleDeviceManager.get(mReactContext).enableBleScan();
        Log.i(TAG, "开启启动设备");
        BleDeviceManager.get(mReactContext).setDiscoverListener(new BleDeviceManager.DiscoverListener() {

            @Override
            public void onEvent(BleDeviceManager.DiscoverEvent discoverEvent) {
                if (discoverEvent.isNewlyDiscovered()) {

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", discoverEvent.getDevice().getDeviceName());
                    info.putString("deviceMac", discoverEvent.getDevice().getMacAddress());
                    info.putString("deviceStatusDescription", "开始连接");
                    info.putString("deviceStatus", "startConnect");

                    mEventManager.sendCustomEvent("DISCOVER_BT_DEVICE", info);
                }
            }
        });
    }

    @ReactMethod
    public synchronized void startScanDevice() {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_ALL);
        BleDeviceManager.get(mReactContext).enableBleScan();
        Log.i(TAG, "开启启动设备");
        BleDeviceManager.get(mReactContext).setDiscoverListener(new BleDeviceManager.DiscoverListener() {

            @Override
            public void onEvent(BleDeviceManager.DiscoverEvent discoverEvent) {
                if (discoverEvent.isNewlyDiscovered()) {

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", discoverEvent.getDevice().getDeviceName());
                    info.putString("deviceMac", discoverEvent.getDevice().getMacAddress());
                    info.putString("deviceStatusDescription", "开始连接");
                    info.putString("deviceStatus", "startConnect");

                    mEventManager.sendCustomEvent("DISCOVER_ALL_BT_DEVICE", info);
                }
            }
        });
    }

    @ReactMethod
    public synchronized void stopScanDevice() {
        BleDeviceManager.get(mReactContext).disableBleScan();

        BleDeviceManager.get(mReactContext).setDiscoverListener(null);
    }

    @ReactMethod
    public synchronized void stopScanGlucose() {
        BleDeviceManager.get(mReactContext).disableBleScan();

        BleDeviceManager.get(mReactContext).setDiscoverListener(null);
    }

    @ReactMethod
    public synchronized void disconnectGlucose(String deviceMac) {
        BleDevice deviceTmp = BleDeviceManager.get(mReactContext).getDevice(deviceMac);
        if (deviceTmp != null) {
            deviceTmp.forceDisconnect();
        }
    }

    @ReactMethod
    public synchronized void connectSingleDevice(final String deviceMac) {
        ArrayList<BleDevice> devices = (ArrayList<BleDevice>) BleDeviceManager.get(mReactContext).getDevices().clone();
        BleDevice deviceTmp = BleDeviceManager.get(mReactContext).getDevice(deviceMac);
        if (deviceTmp == null) {
            Log.i(TAG, "no device");
            WritableMap info = Arguments.createMap();
            info.putString("deviceName", "no device");
            info.putString("deviceMac", deviceMac);
            info.putString("deviceStatusDescription", "连接失败");
            info.putString("deviceStatus", "connectError");
            mEventManager.sendCustomEvent("ERROR_BT_DEVICE", info);
        } else {
            deviceTmp.connect(new BleDevice.BleDeviceCallback() {

                @Override
                public void onConnect(BleDevice device) {//连接成功

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "connect");

                }

                @Override
                public void onBonded(BleDevice device) {//连接绑定

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "bounded");
                    mEventManager.sendCustomEvent("BOUNDED_BT_DEVICE", info);

                }

                @Override
                public void onDisconnect(BleDevice device) {//连接断开

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "disconnect");
                    mEventManager.sendCustomEvent("DISCONNECT_BT_DEVICE", info);

                }

                @Override
                public void onGetServices(BleDevice device) {//已经连接上服务
                    String deviceName = device.getDeviceName();
                    if (!deviceName.startsWith("BLE-") && !deviceName.startsWith("ENUO_")) {
                        if (deviceName.startsWith("Glucose")) {
                            Log.d(TAG, "血糖" + deviceName);

                            WritableMap map = Arguments.createMap();
                            map.putString("deviceName", device.getDeviceName());
                            map.putString("deviceMac", device.getMacAddress());
                            map.putString("deviceStatusDescription", "连接成功");
                            map.putString("deviceStatus", "connectSuc");
                            mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", map);

                            device.setNativeDeviceCallback(new BleNativeHMDGlucoseDevice.BleNativeHMDGlucoseDeviceCallback() {
                                @Override
                                public void onResult(BleDevice device,double glucoseData) {
                                    // A new SimpleDateFormat is made for every result. That class
                                    // is not thread-safe, so sharing one instance across callback
                                    // threads would need locking.
                                    SimpleDateFormat formatter    =   new    SimpleDateFormat    ("yyyy年MM月dd日HH:mm:ss");
                                    Date curDate    =    new    Date(System.currentTimeMillis());//获取当前时间
                                    String     curDateString    =    formatter.format(curDate);

                                    Log.d(TAG, "time:" + curDateString + "\n血糖值:" + glucoseData);
                                    String tmpDataStr = new BigDecimal(glucoseData).setScale(1, RoundingMode.HALF_UP).toString();

                                    WritableMap info = Arguments.createMap();
                                    info.putString("deviceName", device.getDeviceName());
                                    info.putString("deviceMac", device.getMacAddress());
                                    info.putString("deviceStatusDescription", "测量成功");
                                    info.putString("deviceStatus", "result");
                                    info.putString("resultType", "glucose");
                                    info.putString("time", curDateString);
                                    info.putString("value", ""+glucoseData);
                                    info.putString("displayValue", ""+tmpDataStr);
                                    mEventManager.sendCustomEvent("RESULT_BT_DEVICE", info);
                                }

                                //血糖-设备返回序列号
                                @Override
                                public void onSerialNumber(BleDevice device,String serialNumber) {
                                    Log.i(TAG, "设备编号:" + serialNumber);
                                }
                            });

                        } else if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_G_GLUCOSE)) {
                            Log.d(TAG, "血糖" + deviceName);

                            WritableMap map = Arguments.createMap();
                            map.putString("deviceName", device.getDeviceName());
                            map.putString("deviceMac", device.getMacAddress());
                            map.putString("deviceStatusDescription", "连接成功");
                            map.putString("deviceStatus", "connectSuc");
                            mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", map);

                            device.setNativeDeviceCallback(new BleNativeEnuoGGlucoseDevice.BleNativeEnuoGlucoseDeviceCallback() {
                                @Override
                                public void onResult(BleDevice device, GlucoseData data) {
                                    SimpleDateFormat formatter    =   new    SimpleDateFormat    ("yyyy年MM月dd日HH:mm:ss");
                                    Date curDate    =    new    Date(System.currentTimeMillis());//获取当前时间
                                    String     curDateString    =    formatter.format(curDate);

                                    String     fmtStr = "yyyy-MM-dd HH-mm-ss";
                                    DateFormat fmt = new SimpleDateFormat(fmtStr);
                                    // The fields are joined without zero padding, so month 3 and
                                    // hour 9 appear as -3- and 9-. SimpleDateFormat still parses
                                    // them because each field is separated by a delimiter. The
                                    // parse uses the phone's default time zone and is lenient by
                                    // default, so an out-of-range field such as month 13 rolls
                                    // into the next year. If parsing throws, deviceTime stays the
                                    // string 0.
                                    String timeStr = ""+data.getYear()+"-"+data.getMonth()+"-"+data.getDay()+" "+
                                            data.getHour()+"-"+data.getMinute()+"-"+data.getSecond();

                                    String     time = "0";
                                    try {
                                        Date date = fmt.parse(timeStr);
                                        time = ""+date.getTime();
                                    } catch (Exception e) {
                                    }

                                    double tmpData = data.getGlucose();
                                    // The raw reading is divided by 18.0 and raised by 0.0001
                                    // before rounding half-up to one decimal. A raw 100 gives
                                    // 5.5556, then 5.6; a raw 99 gives 5.5001, then 5.5. value
                                    // carries the raw integer reading and displayValue the rounded
                                    // one.
                                    tmpData = 0.0001+tmpData/18.0;
                                    BigDecimal bd = new BigDecimal(tmpData);
                                    bd = bd.setScale(1,BigDecimal.ROUND_HALF_UP);
                                    String tmpValue = bd.toString();
                                    WritableMap map = Arguments.createMap();
                                    map.putString("deviceName", device.getDeviceName());
                                    map.putString("deviceMac", device.getMacAddress());
                                    map.putString("deviceStatusDescription", "测量成功");
                                    map.putString("deviceStatus", "result");
                                    map.putString("time", curDateString);
                                    map.putString("deviceTime", time);
                                    map.putString("value", data.getGlucose()+"");
                                    map.putString("displayValue", tmpValue+"");
                                    map.putString("resultType", "glucose");
                                    mEventManager.sendCustomEvent("RESULT_BT_DEVICE", map);
                                }
                            });

                        } else if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BIOLAND_GLUCOSE)) {
                            Log.d(TAG, "血糖" + deviceName);

                            WritableMap map = Arguments.createMap();
                            map.putString("deviceName", device.getDeviceName());
                            map.putString("deviceMac", device.getMacAddress());
                            map.putString("deviceStatusDescription", "连接成功");
                            map.putString("deviceStatus", "connectSuc");
                            mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", map);

                            device.setNativeDeviceCallback(new BleNativeBioLandGlucoseDevice.BleNativeGlucoseDeviceCallback() {
                                @Override
                                public void onResult(BleDevice device, GlucoseData data, String glucoseDisplayValue) {
                                    SimpleDateFormat formatter    =   new    SimpleDateFormat    ("yyyy年MM月dd日HH:mm:ss");
                                    Date curDate    =    new    Date(System.currentTimeMillis());//获取当前时间
                                    String     curDateString    =    formatter.format(curDate);

                                    String     fmtStr = "yyyy-MM-dd HH-mm-ss";
                                    DateFormat fmt = new SimpleDateFormat(fmtStr);
                                    String timeStr = ""+data.getYear()+"-"+data.getMonth()+"-"+data.getDay()+" "+
                                            data.getHour()+"-"+data.getMinute()+"-"+data.getSecond();

                                    String     time = "0";
                                    try {
                                        Date date = fmt.parse(timeStr);
                                        time = ""+date.getTime();
                                    } catch (Exception e) {
                                    }
                                    WritableMap map = Arguments.createMap();
                                    map.putString("deviceName", device.getDeviceName());
                                    map.putString("deviceMac", device.getMacAddress());
                                    map.putString("deviceStatusDescription", "测量成功");
                                    map.putString("deviceStatus", "result");
                                    map.putString("time", curDateString);
                                    map.putString("deviceTime", time);
                                    map.putString("value", data.getGlucose()+"");
                                    map.putString("displayValue", glucoseDisplayValue+"");
                                    map.putString("resultType", "glucose");
                                    RNLog.d(TAG, "glucose info:" + map);
                                    mEventManager.sendCustomEvent("RESULT_BT_DEVICE", map);

                                }
                            });

                        } else if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BENE_CHECKER)) {
                            Log.d(TAG, "血糖" + deviceName);

                            WritableMap map = Arguments.createMap();
                            map.putString("deviceName", device.getDeviceName());
                            map.putString("deviceMac", device.getMacAddress());
                            map.putString("deviceStatusDescription", "连接成功");
                            map.putString("deviceStatus", "connectSuc");
                            mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", map);

                            device.setNativeDeviceCallback(new BleNativeBeneCheckerDevice.BleNativeBeneCheckerCallback() {
                                @Override
                                public void onResult(BleDevice device, GlucoseData data, String type) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
                                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                    String curDateString = formatter.format(curDate);

                                    String fmtStr = "yyyy-MM-dd HH-mm";
                                    DateFormat fmt = new SimpleDateFormat(fmtStr);
                                    String timeStr = "" + data.getYear() + "-" + data.getMonth() + "-" + data.getDay() + " " +
                                            data.getHour() + "-" + data.getMinute();

                                    String time = "0";
                                    try {
                                        Date date = fmt.parse(timeStr);
                                        time = "" + date.getTime();
                                    } catch (Exception e) {
                                    }

                                    String tmpValue = beneCheckDisplayValue(data, type);

                                    WritableMap map = Arguments.createMap();
                                    map.putString("deviceName", device.getDeviceName());
                                    map.putString("deviceMac", device.getMacAddress());
                                    map.putString("deviceStatusDescription", "测量成功");
                                    map.putString("resultType", type);
                                    map.putString("deviceStatus", "result");
                                    map.putString("time", curDateString);
                                    map.putString("deviceTime", time);
                                    map.putString("value", data.getGlucose() + "");
                                    map.putString("displayValue", tmpValue + "");
                                    RNLog.d(TAG, map.toString());
                                    mEventManager.sendCustomEvent("RESULT_BT_DEVICE", map);
                                }
                            });

                        } else if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_ACCU_CHEK)) {
                            Log.d(TAG, "血糖" + deviceName);

                            WritableMap map = Arguments.createMap();
                            map.putString("deviceName", device.getDeviceName());
                            map.putString("deviceMac", device.getMacAddress());
                            map.putString("deviceStatusDescription", "连接成功");
                            map.putString("deviceStatus", "connectSuc");
                            mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", map);

                            // Uses the shared mAccuResultCallback, the same instance
                            // autoConnectAccu installs, so both connection paths report readings
                            // in the same way.
                            device.setNativeDeviceCallback(mAccuResultCallback);

                        }
                    } else {
                        Log.d(TAG, "血糖" + deviceName);

                        WritableMap map = Arguments.createMap();
                        map.putString("deviceName", device.getDeviceName());
                        map.putString("deviceMac", device.getMacAddress());
                        map.putString("deviceStatusDescription", "连接成功");
                        map.putString("deviceStatus", "connectSuc");
                        mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", map);

                        device.setNativeDeviceCallback(new BleNativeEnuoGlucoseDevice.BleNativeEnuoGlucoseDeviceCallback() {
                            @Override
                            public void onResult(BleDevice device, GlucoseData data) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
                                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                String curDateString = formatter.format(curDate);

                                String summary = data.getYear() + "年" + data.getMonth() + "月" + data.getDay() + "日"
                                        + data.getHour() + "时" + data.getMinute() + "分\n 结果："
                                        + new BigDecimal((float) (data.getGlucose() / 18.0) + 0.05).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
                                        + "指示：" + data.getFlagValue();

                                String fmtStr = "yyyy-MM-dd HH-mm";
                                DateFormat fmt = new SimpleDateFormat(fmtStr);
                                String timeStr = "" + data.getYear() + "-" + data.getMonth() + "-" + data.getDay() + " " +
                                        data.getHour() + "-" + data.getMinute();

                                String time = "0";
                                try {
                                    Date date = fmt.parse(timeStr);
                                    time = "" + date.getTime();
                                } catch (Exception e) {
                                }

                                // a flag value of 4096 or more marks a ketone reading
                                String tmpValue;
                                String resultType;
                                if (data.getFlagValue() >= 4096) {
                                    // getKetoneData divides by ten, so a raw 15 shows as 1.5. The
                                    // glucose branch uses getXueTangData instead, where a raw 100
                                    // shows as 5.6. In both cases value keeps the raw integer.
                                    tmpValue = "" + getKetoneData(data.getGlucose());
                                    resultType = "ketone";
                                } else {
                                    tmpValue = "" + getXueTangData(data.getGlucose());
                                    resultType = "glucose";
                                }

                                WritableMap map = Arguments.createMap();
                                map.putString("deviceName", device.getDeviceName());
                                map.putString("deviceMac", device.getMacAddress());
                                map.putString("deviceStatusDescription", "测量成功");
                                map.putString("resultType", resultType);
                                map.putString("deviceStatus", "result");
                                map.putString("time", curDateString);
                                map.putString("deviceTime", time);
                                map.putString("value", data.getGlucose() + "");
                                map.putString("displayValue", tmpValue + "");
                                mEventManager.sendCustomEvent("RESULT_BT_DEVICE", map);
                            }
                        });
                    }

                }

                @Override
                public void onConnectError(BleDevice device, String error) {
                    WritableMap map = Arguments.createMap();
                    map.putString("deviceName", device.getDeviceName());
                    map.putString("deviceMac", device.getMacAddress());
                    map.putString("deviceStatusDescription", "连接失败");
                    map.putString("deviceStatus", "connectError");
                    mEventManager.sendCustomEvent("ERROR_BT_DEVICE", map);
                }
            });
            // Runs right after connect() is started, not after it succeeds. A device is kept when
            // its address starts with deviceMac, so a shorter deviceMac keeps every address
            // sharing that prefix, and an empty one keeps all. Names outside the four listed
            // prefixes, such as DEVICE_TYPE_BENE_CHECKER or BLE- meters, stay connected.
            for (int i = 0, deviceCount = devices.size(); i < deviceCount; ++i) {
                BleDevice device = devices.get(i);
                if (device.getMacAddress().startsWith(deviceMac)) {
                } else if (device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_AIKE_GLUCOSE) ||
                        device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_HMD_GLUCOSE) ||
                        device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_G_GLUCOSE)||
                        device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_BIOLAND_GLUCOSE)) {
                    device.forceDisconnect();
                }
            }
        }
    }

    @ReactMethod
    public synchronized void getConnectedGlucose(Promise promise) {
        ArrayList<BleDevice> devices = (ArrayList<BleDevice>) BleDeviceManager.get(mReactContext).getDevices().clone();
        WritableArray deviceList = Arguments.createArray();
        int deviceCount = devices.size();
        for (int i = 0; i < deviceCount; ++i) {
            BleDevice device = devices.get(i);
            if (device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_HMD_GLUCOSE) ||
                    device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_AIKE_GLUCOSE)) {
                BleDevice.DeviceConnectState state = device.getDeviceState();
                if (state == BleDevice.DeviceConnectState.Connected || state == BleDevice.DeviceConnectState.Connecting) {
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    deviceList.pushMap(info);
                }
            }
        }
        promise.resolve(deviceList);
    }

    /** An Accu-Chek reading, however the meter was connected. */
    private final BleNativeAccuGlucoseDevice.BleNativeAccuGlucoseDeviceCallback mAccuResultCallback = new BleNativeAccuGlucoseDevice.BleNativeAccuGlucoseDeviceCallback() {
        @Override
        public void onResult(BleDevice device, GlucoseData data) {
            WritableMap map = Arguments.createMap();
            map.putString("deviceName", device.getDeviceName());
            map.putString("deviceMac", device.getMacAddress());
            map.putString("deviceStatusDescription", "测量成功");
            map.putString("deviceStatus", "result");
            map.putString("value", data.getGlucose() + "");
            // displayValue is the raw reading divided by ten and printed by concatenation with the
            // double, so 65 gives 6.5 and 70 gives 7.0. Unlike the other glucose results, this map
            // has no resultType, time or deviceTime keys.
            double tmpGlu = data.getGlucose();
            tmpGlu = tmpGlu / 10.0;
            map.putString("displayValue", tmpGlu + "");
            RNLog.d(TAG, map.toString());
            mEventManager.sendCustomEvent("RESULT_BT_DEVICE", map);
        }
    };

    @ReactMethod
    public void autoConnectAccu(final String deviceMac) {
        BleDeviceManager dm = BleDeviceManager.get(mReactContext);
        // The bonded Accu-Chek meter with this address joins the list (unless a scan listed it already).
        if (dm.getDevice(deviceMac) == null) {
            // The address comparison ignores case, and a bonded device whose name is null is
            // skipped by the explicit check instead of throwing. Only a name starting with
            // DEVICE_TYPE_ACCU_CHEK is registered, with that same type.
            for (BluetoothDevice bonded : dm.getBluetoothAdapter().getBondedDevices()) {
                if (bonded.getAddress().equalsIgnoreCase(deviceMac) && bonded.getName() != null
                        && bonded.getName().startsWith(ENDeviceConst.DEVICE_TYPE_ACCU_CHEK)) {
                    dm.addAutoConnectDevice(bonded.getAddress(), ENDeviceConst.DEVICE_TYPE_ACCU_CHEK);
                }
            }
        }
        BleDevice tmpDevice = getAssignedDevice(deviceMac);
        if (tmpDevice == null) {
            return;
        }
        tmpDevice.autoConnect(new BleDevice.BleDeviceCallback() {
            @Override
            public void onConnect(BleDevice device) {
                WritableMap info = Arguments.createMap();
                info.putString("deviceName", device.getDeviceName());
                info.putString("deviceMac", device.getMacAddress());
                info.putString("deviceStatus", "connect");
            }

            @Override
            public void onBonded(BleDevice device) {
                WritableMap info = Arguments.createMap();
                info.putString("deviceName", device.getDeviceName());
                info.putString("deviceMac", device.getMacAddress());
                info.putString("deviceStatus", "bounded");
                mEventManager.sendCustomEvent("BOUNDED_BT_DEVICE", info);
            }

            @Override
            public void onDisconnect(BleDevice device) {
                WritableMap info = Arguments.createMap();
                info.putString("deviceName", device.getDeviceName());
                info.putString("deviceMac", device.getMacAddress());
                info.putString("deviceStatus", "disconnect");
                mEventManager.sendCustomEvent("DISCONNECT_BT_DEVICE", info);
            }

            @Override
            public void onGetServices(BleDevice device) {
                String deviceName = device.getDeviceName();
                if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_ACCU_CHEK)) {
                    Log.d(TAG, "血糖" + deviceName);

                    WritableMap map = Arguments.createMap();
                    map.putString("deviceName", device.getDeviceName());
                    map.putString("deviceMac", device.getMacAddress());
                    map.putString("deviceStatusDescription", "连接成功");
                    map.putString("deviceStatus", "connectSuc");
                    mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", map);

                    device.setNativeDeviceCallback(mAccuResultCallback);
                }
            }

            @Override
            public void onConnectError(BleDevice device, String error) {
                WritableMap map = Arguments.createMap();
                map.putString("deviceName", device.getDeviceName());
                map.putString("deviceMac", device.getMacAddress());
                map.putString("deviceStatusDescription", "连接失败");
                map.putString("deviceStatus", "connectError");
                mEventManager.sendCustomEvent("ERROR_BT_DEVICE", map);
            }
        });
    }

    @ReactMethod
    public void startScanBP() {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE);
        BleDeviceManager.get(mReactContext).enableBleScan();
        Log.i(TAG, "开启启动设备");
        BleDeviceManager.get(mReactContext).setDiscoverListener(new BleDeviceManager.DiscoverListener() {

            @Override
            public void onEvent(BleDeviceManager.DiscoverEvent discoverEvent) {
                if (discoverEvent.isNewlyDiscovered()) {

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", discoverEvent.getDevice().getDeviceName());
                    info.putString("deviceMac", discoverEvent.getDevice().getMacAddress());
                    info.putString("deviceStatusDescription", "开始连接");
                    info.putString("deviceStatus", "startConnect");

                    mEventManager.sendCustomEvent("DISCOVER_BP_BT_DEVICE", info);
                }
            }
        });
    }

    @ReactMethod
    public void stopScanBP() {
        BleDeviceManager.get(mReactContext).disableBleScan();

        BleDeviceManager.get(mReactContext).setDiscoverListener(null);
    }

    @ReactMethod
    public void connectSingleBPDevice(final String deviceMac) {
        ArrayList<BleDevice> devices = (ArrayList<BleDevice>) BleDeviceManager.get(mReactContext).getDevices().clone();
        RNLog.d(TAG, "start connect");
        BleDevice deviceTmp = BleDeviceManager.get(mReactContext).getDevice(deviceMac);
        if (deviceTmp == null) {
            Log.i(TAG, "no device");
            WritableMap info = Arguments.createMap();
            info.putString("deviceName", "no device");
            info.putString("deviceMac", deviceMac);
            info.putString("deviceStatusDescription", "连接失败");
            info.putString("deviceStatus", "connectError");
            mEventManager.sendCustomEvent("ERROR_BT_DEVICE", info);
        } else {
            RNLog.d(TAG, "start connecting");
            deviceTmp.connect(new BleDevice.BleDeviceCallback() {

                @Override
                public void onConnect(BleDevice device) {//连接成功

                }

                @Override
                public void onBonded(BleDevice device) {//连接绑定

                }

                @Override
                public void onDisconnect(BleDevice device) {//连接断开

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "disconnect");
                    mEventManager.sendCustomEvent("DISCONNECT_BT_DEVICE", info);

                }

                @Override
                public void onGetServices(BleDevice device) {//已经连接上服务
                    String deviceName = device.getDeviceName();
                    // YASEE monitors are announced as connected as soon as services are found.
                    // CLINK monitors are announced only later, when onCheckConnectFinish reports
                    // success, so each kind sends a single CONNECTED_BT_DEVICE through its own
                    // path.
                    if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_YASEE_BP)) {

                        WritableMap map = Arguments.createMap();
                        map.putString("deviceName", device.getDeviceName());
                        map.putString("deviceMac", device.getMacAddress());
                        map.putString("deviceStatusDescription", "连接成功");
                        map.putString("deviceStatus", "connectSuc");
                        mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", map);

                    }
                    if ((deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_CLINK_BP)) ||
                            (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_YASEE_BP))) {
                        Log.d(TAG, "血压" + deviceName);

                        device.setNativeDeviceCallback(new BleNativeRBPDeviceCallback() {
                            @Override
                            public void onResult(BleDevice device, Map<String, String> data) {

                                WritableMap info = Arguments.createMap();
                                info.putString("deviceName", device.getDeviceName());
                                info.putString("deviceMac", device.getMacAddress());
                                info.putString("deviceStatusDescription", "测量成功");
                                info.putString("deviceStatus", "result");
                                info.putString("pul", data.get("pul"));
                                info.putString("dia", data.get("dia"));
                                info.putString("sys", data.get("sys"));
                                mEventManager.sendCustomEvent("RESULT_BP_BT_DEVICE", info);
                            }

                            @Override
                            public void onProgressStatus(BleDevice device, BleNativeEnuoBPDevice.BPStatus status) {

                                WritableMap info = Arguments.createMap();
                                info.putString("deviceName", device.getDeviceName());
                                info.putString("deviceMac", device.getMacAddress());
                                info.putString("deviceStatusDescription", "测量过程");
                                info.putString("deviceStatus", "receivingData");
                                mEventManager.sendCustomEvent("START_RECEIVING_DATA_BP_BT_DEVICE", info);
                            }

                            @Override
                            public void onProgressValue(BleDevice device, Map<String, String> data) {

                                WritableMap info = Arguments.createMap();
                                info.putString("deviceName", device.getDeviceName());
                                info.putString("deviceMac", device.getMacAddress());
                                info.putString("deviceStatusDescription", "测量过程");
                                info.putString("deviceStatus", "receivingData");
                                info.putString("value", data.get("value") + "");
                                mEventManager.sendCustomEvent("RECEIVING_DATA_BP_BT_DEVICE", info);
                            }

                            @Override
                            public void onError(BleDevice device, Map<String, String> data) {

                                WritableMap params = Arguments.createMap();
                                params.putString("deviceName", device.getDeviceName());
                                params.putString("deviceMac", device.getMacAddress());
                                params.putString("deviceStatusDescription", data.get("error"));
                                params.putString("errorDescription", data.get("error"));
                                params.putString("errorCode", data.get("errorCode"));
                                params.putString("deviceStatus", "BPDeviceError");
                                mEventManager.sendCustomEvent("BP_DEVICE_ERROR", params);
                            }

                            @Override
                            public void onStartTest(BleDevice device) {

                                WritableMap params = Arguments.createMap();
                                params.putString("deviceName", device.getDeviceName());
                                params.putString("deviceMac", device.getMacAddress());
                                params.putString("deviceStatusDescription", "连接成功");
                                params.putString("deviceStatus", "connectSuc");
                                mEventManager.sendCustomEvent("BP_START_TEST", params);
                            }

                            @Override
                            public void onStopTest(BleDevice device) {

                                WritableMap params = Arguments.createMap();
                                params.putString("deviceName", device.getDeviceName());
                                params.putString("deviceMac", device.getMacAddress());
                                params.putString("deviceStatusDescription", "连接成功");
                                params.putString("deviceStatus", "connectSuc");
                                mEventManager.sendCustomEvent("BP_STOP_TEST", params);
                            }

                            @Override
                            public void onStopZero(BleDevice device) {

                                WritableMap params = Arguments.createMap();
                                params.putString("deviceName", device.getDeviceName());
                                params.putString("deviceMac", device.getMacAddress());
                                params.putString("deviceStatusDescription", "连接成功");
                                params.putString("deviceStatus", "connectSuc");
                                mEventManager.sendCustomEvent("BP_STOP_ZERO", params);
                            }

                            @Override
                            public void onPower(BleDevice device, int value) {
                                WritableMap params = Arguments.createMap();
                                params.putString("deviceName", device.getDeviceName());
                                params.putString("deviceMac", device.getMacAddress());
                                params.putString("deviceStatusDescription", "连接成功");
                                params.putString("deviceStatus", "connectSuc");
                                params.putString("value", "" + value);
                                mEventManager.sendCustomEvent("BP_POWER", params);
                            }

                            @Override
                            public void onDeviceShutDown(BleDevice device) {
                                WritableMap params = Arguments.createMap();
                                params.putString("deviceName", device.getDeviceName());
                                params.putString("deviceMac", device.getMacAddress());
                                params.putString("deviceStatusDescription", "连接成功");
                                params.putString("deviceStatus", "connectSuc");
                                mEventManager.sendCustomEvent("DEVICE_SHUT_DOWN", params);
                            }

                            @Override
                            public void onCheckConnectFinish(BleDevice device, boolean isSuc) {

                                if (isSuc) {
                                    WritableMap params = Arguments.createMap();
                                    params.putString("deviceName", device.getDeviceName());
                                    params.putString("deviceMac", device.getMacAddress());
                                    params.putString("deviceStatusDescription", "连接成功");
                                    params.putString("deviceStatus", "connectSuc");
                                    mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", params);
                                }
                            }
                        });

                    }

                }

                @Override
                public void onConnectError(BleDevice device, String error) {
                    WritableMap map = Arguments.createMap();
                    map.putString("deviceName", device.getDeviceName());
                    map.putString("deviceMac", device.getMacAddress());
                    map.putString("deviceStatusDescription", "连接失败");
                    map.putString("deviceStatus", "connectError");
                    mEventManager.sendCustomEvent("ERROR_BT_DEVICE", map);
                }
            });
            for (int i = 0, deviceCount = devices.size(); i < deviceCount; ++i) {
                BleDevice device = devices.get(i);
                if (device.getMacAddress().startsWith(deviceMac)) {
                } else if (device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_CLINK_BP) ||
                        device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_RBP)) {
                    device.forceDisconnect();
                }
            }
        }
    }

    @ReactMethod
    public void startTestBP(String mac) {
        BleDeviceManager _deviceManager = BleDeviceManager.get(mReactContext);
        BleDevice _device = _deviceManager.getDevice(mac);
        if (_device == null) {
            Log.i(TAG, "获取不到指定的设备");
        } else {
            BleNativeEnuoBPDevice device = (BleNativeEnuoBPDevice) _device.getNativeDevice();
            device.sendStartTest();
        }
    }

    @ReactMethod
    public void stopTestBP(String mac) {
        BleDeviceManager _deviceManager = BleDeviceManager.get(mReactContext);
        BleDevice _device = _deviceManager.getDevice(mac);
        if (_device == null) {
            Log.i(TAG, "获取不到指定的设备");
        } else {
            BleNativeEnuoBPDevice device = (BleNativeEnuoBPDevice) _device.getNativeDevice();
            device.sendStopTest();
        }
    }

    @ReactMethod
    public void getBPBatteryValue(String mac) {
        BleDeviceManager _deviceManager = BleDeviceManager.get(mReactContext);
        BleDevice _device = _deviceManager.getDevice(mac);
        if (_device == null) {
            Log.i(TAG, "获取不到指定的设备");
        } else {
            BleNativeEnuoBPDevice device = (BleNativeEnuoBPDevice) _device.getNativeDevice();
            device.sendGetBatteryValue();
        }
    }

    @ReactMethod
    public void powerOffDevice(String mac) {
        BleDeviceManager _deviceManager = BleDeviceManager.get(mReactContext);
        BleDevice _device = _deviceManager.getDevice(mac);
        if (_device == null) {
            Log.i(TAG, "获取不到指定的设备");
        } else {
            BleNativeEnuoBPDevice device = (BleNativeEnuoBPDevice) _device.getNativeDevice();
            device.sendPowerOffDevice();
        }
    }

    @ReactMethod
    public synchronized void getConnectedBP(Promise promise) {
        ArrayList<BleDevice> devices = (ArrayList<BleDevice>) BleDeviceManager.get(mReactContext).getDevices().clone();
        WritableArray deviceList = Arguments.createArray();
        int deviceCount = devices.size();
        for (int i = 0; i < deviceCount; ++i) {
            BleDevice device = devices.get(i);
            if (device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_CLINK_BP) ||
                    device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_RBP) ||
                    device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_YASEE_BP)) {
                BleDevice.DeviceConnectState state = device.getDeviceState();
                if (state == BleDevice.DeviceConnectState.Connected || state == BleDevice.DeviceConnectState.Connecting) {
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    deviceList.pushMap(info);
                }
            }
        }
        promise.resolve(deviceList);
    }

    @ReactMethod
    public synchronized void disconnectDevice(String deviceMac) {
        BleDevice deviceTmp = BleDeviceManager.get(mReactContext).getDevice(deviceMac);
        if (deviceTmp != null) {
            deviceTmp.forceDisconnect();
        }
    }

    /**
     * Converts a raw integer into a one-decimal value using integer steps: multiply by 100, divide
     * by 18 with truncation, add 5, divide by 10 with truncation, then divide by 10.0. For 100:
     * 10000/18 = 555, plus 5 is 560, divided by 10 is 56, giving 5.6. For 99: 550, then 555, then
     * 55, giving 5.5. Above 21474836, val * 100 overflows int.
     */
    public synchronized static double getXueTangData(int val) {
        int iXuetangBs = val * 100 / 18 + 5;
        iXuetangBs = iXuetangBs / 10;
        return (double) iXuetangBs / 10.0;
    }

    /**
     * Raw value divided by ten: 15 gives 1.5 and 0 gives 0.0. It is synchronized on the instance
     * but reads no fields.
     */
    public synchronized double getKetoneData(int val) {
        return (double) val / 10.0;
    }

    @ReactMethod
    public synchronized void startScanDynamicGlucose() {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_DYNAMIC_GLUCOSE);
        BleDeviceManager.get(mReactContext).enableBleScan();
        Log.i(TAG, "开启动态血糖");
        BleDeviceManager.get(mReactContext).setDiscoverListener(new BleDeviceManager.DiscoverListener() {

            @Override
            public void onEvent(BleDeviceManager.DiscoverEvent discoverEvent) {
                RNLog.d(TAG, "通过E发现设备" + discoverEvent.getDevice().getDeviceName());
                WritableMap info = Arguments.createMap();
                info.putString("deviceName", discoverEvent.getDevice().getDeviceName());
                info.putString("deviceMac", discoverEvent.getDevice().getMacAddress());
                info.putString("deviceStatusDescription", "开始连接");
                info.putString("deviceStatus", "startConnect");

                mEventManager.sendCustomEvent("DISCOVER_DYG_BT_DEVICE", info);

            }
        });
    }

    @ReactMethod
    public synchronized void startScanAllGlucose() {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_ALL_GLUCOSE);
        BleDeviceManager.get(mReactContext).enableBleScan();
        RNLog.i(TAG, "开启所有血糖扫描");

        BleDeviceManager.get(mReactContext).setDiscoverListener(new BleDeviceManager.DiscoverListener() {

            @Override
            public void onEvent(BleDeviceManager.DiscoverEvent discoverEvent) {
                WritableMap info = Arguments.createMap();
                info.putString("deviceName", discoverEvent.getDevice().getDeviceName());
                info.putString("deviceMac", discoverEvent.getDevice().getMacAddress());
                info.putString("deviceStatusDescription", "开始连接");
                info.putString("deviceStatus", "startConnect");

                mEventManager.sendCustomEvent("DISCOVER_DYG_BT_DEVICE", info);
            }
        });
    }

    @ReactMethod
    public synchronized void stopScanDynamicGlucose() {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_ALL_GLUCOSE);
        BleDeviceManager.get(mReactContext).disableBleScan();
        RNLog.d(TAG, "关闭动态血糖");
        BleDeviceManager.get(mReactContext).setDiscoverListener(null);
    }

    @ReactMethod
    public synchronized void stopScanAllGlucose() {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_ALL_GLUCOSE);
        BleDeviceManager.get(mReactContext).disableBleScan();
        RNLog.d(TAG, "关闭所有血糖扫描");
        BleDeviceManager.get(mReactContext).setDiscoverListener(null);
    }

    @ReactMethod
    public synchronized void connectDynamicGlucose(final String deviceMac) {
        Log.d(TAG, "android start connect dy");
        BleDevice deviceTmp = BleDeviceManager.get(mReactContext).getDevice(deviceMac);
        if (deviceTmp == null) {
            RNLog.d(TAG, "no device");
            WritableMap info = Arguments.createMap();
            info.putString("deviceName", "no device");
            info.putString("deviceMac", deviceMac);
            info.putString("deviceStatusDescription", "连接失败");
            info.putString("deviceStatus", "connectError");
            mEventManager.sendCustomEvent("ERROR_BT_DEVICE", info);
        } else {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            BleDevice.BleDeviceCallback connectCallback = new BleDevice.BleDeviceCallback() {

                @Override
                public void onConnect(BleDevice device) {//连接成功
                    RNLog.d(TAG, "on connect");
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "connect");
                }

                @Override
                public void onBonded(BleDevice device) {//连接绑定

                }

                @Override
                public void onDisconnect(BleDevice device) {//连接断开

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "disconnect");
                    mEventManager.sendCustomEvent("DISCONNECT_BT_DEVICE", info);

                }

                @Override
                public void onGetServices(BleDevice device) {//已经连接上服务

                }

                @Override
                public void onConnectError(BleDevice device, String error) {
                    WritableMap map = Arguments.createMap();
                    map.putString("deviceName", device.getDeviceName());
                    map.putString("deviceMac", device.getMacAddress());
                    map.putString("deviceStatusDescription", "连接失败");
                    map.putString("deviceStatus", "connectError");
                    mEventManager.sendCustomEvent("ERROR_BT_DEVICE", map);
                }
            };
            BleDynamicGlucose.BleNativeDYDeviceCallback callback = new BleDynamicGlucose.BleNativeDYDeviceCallback() {

                @Override
                public void onCreatedChannel(BleDevice device) {//创建通道完成
                    RNLog.d(TAG, "创建服务完成");
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatusDescription", "创建通道完成");
                    info.putString("deviceStatus", "connect");
                    info.putString("connectStatus", "createdChannel");
                    mEventManager.sendCustomEvent("DYG_CREATED_CHANNEL", info);
                }

                @Override
                public void onAuthenticated(BleDevice device, Boolean isSuccess) {//授权完成
                    RNLog.d(TAG, "认证成功");
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatusDescription", "认证成功");
                    info.putString("deviceStatus", "connect");
                    info.putString("connectStatus", "onAuthenticated");
                    info.putBoolean("isSuc", isSuccess);
                    mEventManager.sendCustomEvent("DYG_ON_DO_AUTHORIZATION", info);
                }

                @Override
                public void onGetName(BleDevice device, String name) {//得到名字
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("name", name);
                    mEventManager.sendCustomEvent("DYG_ON_GET_NAME", info);
                }

                @Override
                public void onGetSn(BleDevice device, String sn) {
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("sn", sn);
                    mEventManager.sendCustomEvent("DYG_ON_GET_SN", info);
                }

                @Override
                public void onGetVersion(BleDevice device, String version) {
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("version", version);
                    mEventManager.sendCustomEvent("DYG_ON_GET_VERSION", info);
                }

                @Override
                public void onGetBattery(BleDevice device, Double value) {//获取电池电量
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putDouble("value", value);
                    mEventManager.sendCustomEvent("DYG_ON_GET_BATTERY", info);
                }

                @Override
                public void onGetMonitorStatus(BleDevice device, Boolean isStartMonitor) {//监控
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatusDescription", "得到所有数据数量");
                    info.putString("deviceStatus", "connect");
                    info.putString("connectStatus", "getAllDataCount");
                    if (isStartMonitor != null) {
                        info.putBoolean("isStartMonitor", isStartMonitor);
                    }
                    mEventManager.sendCustomEvent("DYG_ON_GET_MONITOR_STATUS", info);
                }

                @Override
                public void onGetAllDataCount(BleDevice device, int count) {//获取数量

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatusDescription", "得到所有数据数量");
                    info.putString("deviceStatus", "connect");
                    info.putString("connectStatus", "getAllDataCount");
                    info.putInt("count", count);
                    mEventManager.sendCustomEvent("DYG_ON_GET_ALL_DATA_COUNT", info);
                }

                @Override
                public void onGetProgressData(BleDevice device, Double[] values, int progressIndex) {
                    RNLog.d(TAG, "" + values.length);
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatusDescription", "得到所有数据数量");
                    info.putString("deviceStatus", "connect");
                    info.putString("connectStatus", "getAllData");

                    WritableArray dataList = Arguments.createArray();
                    for (Double value : values) {
                        dataList.pushDouble(value);
                    }
                    info.putArray("dataList", dataList);
                    info.putInt("dataIndex", progressIndex);
                    mEventManager.sendCustomEvent("DYG_ON_GET_ALL_DATA", info);
                }

                //开始监控
                @Override
                public void onStartMonitor(BleDevice device, Boolean isSuccess) {

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatusDescription", "得到所有数据数量");
                    info.putString("deviceStatus", "connect");
                    info.putString("connectStatus", "startMonitor");
                    info.putBoolean("isSuc", isSuccess);
                    mEventManager.sendCustomEvent("DYG_ON_START_MONITOR", info);
                }

                //停止监控
                @Override
                public void onStopMonitor(BleDevice device, Boolean isSuccess) {

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatusDescription", "得到所有数据数量");
                    info.putString("deviceStatus", "connect");
                    info.putString("connectStatus", "stopMonitor");
                    info.putBoolean("isSuc", isSuccess);
                    mEventManager.sendCustomEvent("DYG_ON_STOP_MONITOR", info);
                }

                //实时更新新数据
                @Override
                public void onUpdateNewData(BleDevice device, int index, Double val) {

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatusDescription", "得到所有数据数量");
                    info.putString("deviceStatus", "connect");
                    info.putString("connectStatus", "getAllData");
                    info.putInt("index", index);
                    info.putDouble("value", val);
                    mEventManager.sendCustomEvent("DYG_ON_UPDATE_NEW_DATA", info);
                }
            };

            // The native callback is attached before connect() is called, so it is already in
            // place when the connection starts.
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.setNativeDeviceCallback(callback);
            deviceTmp.connect(connectCallback);

        }
    }

    @ReactMethod
    public synchronized void disconnecAllDYGDevicetWithout(String deviceMac) {
        ArrayList<BleDevice> tmpDevices = BleDeviceManager.get(mReactContext).getDevices();
        for (BleDevice tmpDevice : tmpDevices) {
            String tmpMac = tmpDevice.getMacAddress();
            if (tmpMac.startsWith(deviceMac)) {
            } else if (tmpDevice.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_DYNAMIC_GLUCOSE)) {
                tmpDevice.forceDisconnect();
            }
        }
    }

    @ReactMethod
    public synchronized void doAuthorizationDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "do auth");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.doAuthorization(index);
        }
    }

    @ReactMethod
    public synchronized void getMonitorStatusDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "get monitor status");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getMonitorStatus(index);
        }
    }

    @ReactMethod
    public synchronized void getBatteryDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            Log.d(TAG, "get battery dyg");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getBattery(index);
        }
    }

    @ReactMethod
    public synchronized void startMonitorDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "start monitor");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.startMonitor(index);
        }
    }

    @ReactMethod
    public synchronized void stopMonitorDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "stop monitor");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.stopMonitor(index);
        }
    }

    @ReactMethod
    public synchronized void getNumberDataFromIndexDYG(String deviceMac, int index, int start, int number) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "get all data count from index");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getNumberDataFromIndex(index, start, number);
        }

    }

    @ReactMethod
    public synchronized void getAllDataFromIndexDYG(String deviceMac, int index, int start) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "get all data count from index");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getAllDataFromIndex(index, start);
        }

    }

    @ReactMethod
    public synchronized void getAllDataCountDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "get all data count");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getAllDataCount(index);
        }
    }

    @ReactMethod
    public synchronized void getAllDataDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "get all data");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getAllData(index);
        }
    }

    @ReactMethod
    public synchronized void getNameDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "get name");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getName(index);
        }
    }

    public void getMaxNumber(int index) {
    }

    @ReactMethod
    public synchronized void getSnDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "get sn");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getSn(index);
        }
    }

    @ReactMethod
    public synchronized void getVersionDYG(String deviceMac, int index) {
        BleDevice deviceTmp = getAssignedDevice(deviceMac);
        if (deviceTmp != null) {
            RNLog.d(TAG, "get version");
            BleDynamicGlucose device = (BleDynamicGlucose) deviceTmp.getNativeDevice();
            device.getVersion(index);
        }
    }

    public void getRecord(int index) {

    }

    /**
     * Shared lookup for the DYG commands and autoConnectAccu. It returns the manager's device for
     * the address, or emits ERROR_BT_DEVICE with deviceStatus noDevice and returns null. Callers
     * therefore only need a null check and never emit that error themselves.
     */
    private synchronized BleDevice getAssignedDevice(String deviceMac) {
        BleDevice deviceTmp = BleDeviceManager.get(mReactContext).getDevice(deviceMac);
        if (deviceTmp == null) {
            RNLog.i(TAG, "no device");
            WritableMap map = Arguments.createMap();
            map.putString("deviceName", "no device");
            map.putString("deviceMac", deviceMac);
            map.putString("deviceStatusDescription", "no device");
            map.putString("deviceStatus", "noDevice");
            mEventManager.sendCustomEvent("ERROR_BT_DEVICE", map);
            return null;
        } else {
            return deviceTmp;
        }
    }

    @ReactMethod
    public void caculateBloodGlucose(ReadableMap info, Promise promise) {
        Algorithm20 algorithm20 = new Algorithm20();

        ReadableArray jsValueList = info.getArray("values");
        ArrayList<Double> valueList = new ArrayList<Double>();
        for (int i = 0; i < jsValueList.size(); i++) {
            Double tmpValue = jsValueList.getDouble(i);
            valueList.add(tmpValue);
        }

        ArrayList<Double> glucoseList = algorithm20.calculateBloodGlucose(info.getInt("index"), info.getDouble("refValue"), valueList);
        WritableArray glucoseRNList = Arguments.createArray();
        // Each Double is pushed as-is, so a null element would fail unboxing in pushDouble.
        for (Double a : glucoseList) {
            RNLog.d(TAG,""+a);
            glucoseRNList.pushDouble(a);
        }
        promise.resolve(glucoseRNList);
    }

    @ReactMethod
    public void caculateDyRoc(ReadableMap info, Promise promise) {
        Algorithm20 algorithm20 = new Algorithm20();

        ReadableArray jsValueList = info.getArray("values");
        ArrayList<Double> valueList = new ArrayList<Double>();
        for (int i = 0; i < jsValueList.size(); i++) {
            Double tmpValue = jsValueList.getDouble(i);
            valueList.add(tmpValue);
        }

        algorithm20.calculateBloodGlucose(info.getInt("index"), info.getDouble("refValue"), valueList);
        int roc = algorithm20.calRoc();

        promise.resolve(roc);
    }

    @ReactMethod
    public synchronized void startScanACID() {
        BleDeviceManager.get(mReactContext).setSearchedDeviceType(ENDeviceConst.SEARCH_TYPE_ACID);
        BleDeviceManager.get(mReactContext).enableBleScan();
        RNLog.i(TAG, "开启所有血糖扫描");

        BleDeviceManager.get(mReactContext).setDiscoverListener(new BleDeviceManager.DiscoverListener() {

            @Override
            public void onEvent(BleDeviceManager.DiscoverEvent discoverEvent) {
                WritableMap info = Arguments.createMap();
                info.putString("deviceName", discoverEvent.getDevice().getDeviceName());
                info.putString("deviceMac", discoverEvent.getDevice().getMacAddress());
                info.putString("deviceStatusDescription", "开始连接");
                info.putString("deviceStatus", "startConnect");

                mEventManager.sendCustomEvent("DISCOVER_DYG_BT_DEVICE", info);
            }
        });
    }

    @ReactMethod
    public synchronized void stopScanACID() {
        BleDeviceManager.get(mReactContext).disableBleScan();
        BleDeviceManager.get(mReactContext).setDiscoverListener(null);
    }

    @ReactMethod
    public synchronized void connectACID(final String deviceMac) {
        Log.d(TAG, "android start connect dy");
        BleDevice deviceTmp = BleDeviceManager.get(mReactContext).getDevice(deviceMac);
        if (deviceTmp == null) {
            RNLog.d(TAG, "no device");
            WritableMap info = Arguments.createMap();
            info.putString("deviceName", "no device");
            info.putString("deviceMac", deviceMac);
            info.putString("deviceStatusDescription", "连接失败");
            info.putString("deviceStatus", "connectError");
            mEventManager.sendCustomEvent("ERROR_BT_DEVICE", info);
        } else {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            deviceTmp.connect(new BleDevice.BleDeviceCallback() {

                @Override
                public void onConnect(BleDevice device) {

                    RNLog.d(TAG, "on connect");
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "connect");

                }

                @Override
                public void onDisconnect(BleDevice device) {

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "disconnect");
                    mEventManager.sendCustomEvent("DISCONNECT_BT_DEVICE", info);

                }

                @Override
                public void onBonded(BleDevice device) {

                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    info.putString("deviceStatus", "bounded");
                    mEventManager.sendCustomEvent("BOUNDED_BT_DEVICE", info);
                }

                @Override
                public void onGetServices(BleDevice device) {

                    RNLog.d(TAG, "on get service");
                    // Here the callback is set on the native device object directly, whereas
                    // connectSingleDevice calls setNativeDeviceCallback on the BleDevice.
                    BleNativeBeneCheckerDevice.BleNativeBeneCheckerCallback callback = new BleNativeBeneCheckerDevice.BleNativeBeneCheckerCallback() {
                        @Override
                        public void onResult(BleDevice device, GlucoseData data, String type) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                            String curDateString = formatter.format(curDate);

                            String summary = data.getYear()+"年"+data.getMonth()+"月"+data.getDay()+"日"+data.getHour()+"时"+data.getMinute()+"分\n";

                            summary += " 结果：";
                            summary += new BigDecimal((float)(data.getGlucose() / 168.1) + 0.05).setScale(3, BigDecimal.ROUND_DOWN).floatValue();
                            summary += "指示：";

                            int flagValue = data.getFlagValue();
                            summary += flagValue;

                            String     fmtStr = "yyyy-MM-dd HH-mm";
                            DateFormat fmt = new SimpleDateFormat(fmtStr);
                            String timeStr = ""+data.getYear()+"-"+data.getMonth()+"-"+data.getDay()+" "+
                                    data.getHour()+"-"+data.getMinute();

                            String     time = "0";
                            try {
                                Date date = fmt.parse(timeStr);
                                time = ""+date.getTime();
                            } catch (Exception e) {
                            }

                            // Goes through beneCheckDisplayValue, the same conversion
                            // connectSingleDevice uses for DEVICE_TYPE_BENE_CHECKER names, so both
                            // paths show the same number for the same reading.
                            String tmpValue = beneCheckDisplayValue(data, type);

                            WritableMap map = Arguments.createMap();
                            map.putString("deviceName", device.getDeviceName());
                            map.putString("deviceMac", device.getMacAddress());
                            map.putString("deviceStatusDescription", "测量成功");
                            map.putString("resultType", type);
                            map.putString("deviceStatus", "result");
                            map.putString("time", curDateString);
                            map.putString("deviceTime", time);
                            map.putString("value", data.getGlucose()+"");
                            map.putString("displayValue", tmpValue+"");
                            RNLog.d(TAG, map.toString());
                            mEventManager.sendCustomEvent("RESULT_ACID", map);

                        }
                    };
                    RNLog.d(TAG, "start set");
                    BleNativeBeneCheckerDevice tmpDevice = (BleNativeBeneCheckerDevice) device.getNativeDevice();
                    tmpDevice.setNativeDeviceCallback(callback);

                }

                @Override
                public void onConnectError(BleDevice device, String error) {

                    WritableMap map = Arguments.createMap();
                    map.putString("deviceName", device.getDeviceName());
                    map.putString("deviceMac", device.getMacAddress());
                    map.putString("deviceStatusDescription", "连接失败");
                    map.putString("deviceStatus", "connectError");
                    mEventManager.sendCustomEvent("ERROR_BT_DEVICE", map);
                }
            });
        }
    }

    /**
     * A BeneCheck result is shown by the type the meter tags it with: "adid" as uric acid (µmol/L), any other
     * as glucose (mmol/L), whichever call connected the meter.
     */
    private static String beneCheckDisplayValue(GlucoseData data, String type) {
        if ("adid".equals(type)) {
            // For adid, 60 / 168.1 is about 0.35693. It is cut, not rounded, to 0.356 and
            // multiplied by 1000. The product keeps scale 3, so the string is 356.000. The float
            // cast comes first, so the digits are those of the float widened back to double.
            double tmpData = (float) (data.getGlucose() / 168.1);
            BigDecimal bd = new BigDecimal(tmpData);
            bd = bd.setScale(3,BigDecimal.ROUND_DOWN);
            return bd.multiply(new BigDecimal(1000)).toString();
        }
        // For glucose, 100 / 18.0 is 5.5555 as a float, and ROUND_FLOOR to one decimal gives 5.5.
        // getXueTangData would show 5.6 for the same raw 100.
        float tmpData = (float) (data.getGlucose() / 18.0);
        BigDecimal bd = new BigDecimal(tmpData);
        bd = bd.setScale(1, BigDecimal.ROUND_FLOOR);
        return bd.toString();
    }

    @ReactMethod
    public synchronized void getConnectedACID(Promise promise) {
        ArrayList<BleDevice> devices = (ArrayList<BleDevice>) BleDeviceManager.get(mReactContext).getDevices().clone();
        WritableArray ACIDDeviceList = Arguments.createArray();
        int deviceCount = devices.size();
        for (int i = 0; i < deviceCount; ++i) {
            BleDevice device = devices.get(i);
            if (device.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_BENE_CHECKER)) {
                BleDevice.DeviceConnectState state = device.getDeviceState();
                if (state == BleDevice.DeviceConnectState.Connected || state == BleDevice.DeviceConnectState.Connecting) {
                    WritableMap info = Arguments.createMap();
                    info.putString("deviceName", device.getDeviceName());
                    info.putString("deviceMac", device.getMacAddress());
                    ACIDDeviceList.pushMap(info);
                }
            }
        }
        promise.resolve(ACIDDeviceList);
    }

    @Override
    public synchronized void turnOnBT() {
        WritableMap info = Arguments.createMap();
        info.putString("status", "on");
        mEventManager.sendCustomEvent("UPDATE_BT_STATUS", info);
    }

    @Override
    public synchronized void turningOnBT() {

    }

    @Override
    public synchronized void turnOffBT() {
        WritableMap info = Arguments.createMap();
        info.putString("status", "off");
        mEventManager.sendCustomEvent("UPDATE_BT_STATUS", info);
    }

    @ReactMethod
    public void sendSetDyBP(String mac) {
        BleDeviceManager _deviceManager = BleDeviceManager.get(mReactContext);
        BleDevice _device = _deviceManager.getDevice(mac);
        if (_device == null) {
            Log.i(TAG, "获取不到指定的设备");
        } else {
            BleNativeEnuoBPDevice device = (BleNativeEnuoBPDevice) _device.getNativeDevice();
        }
    }

    /**
     * Current strip-meter reader, or null before startMonitT8601MD. Only one exists at a time: a
     * new start stops the previous one first, and invalidate stops the last one.
     */
    private McuDataOperateAndAnysis mMcuDataOptAnysis = null;

    @ReactMethod
    public void startMonitT8601MD(){

        Log.d(TAG,"start monit");
        if (mMcuDataOptAnysis != null) {
            mMcuDataOptAnysis.stopReceiveData();
        }
        mMcuDataOptAnysis = new McuDataOperateAndAnysis( mReactContext);
        mMcuDataOptAnysis.setCommandAnysisRstCallback( mDataCb);
        mMcuDataOptAnysis.startReceiveData();

    }

    /**
     * One callback instance is shared by every reader that startMonitT8601MD creates. It turns
     * strip-meter notifications into T8601MD_ events, which carry no device name or address.
     */
    McuDataOperateAndAnysis.CommandAnysisRstCallback mDataCb = new McuDataOperateAndAnysis.CommandAnysisRstCallback()
    {
        @Override
        public void onInsertStrip(McuDataOperateAndAnysis.STRIP_TYPE type)
        {

            Log.d(TAG,"insert strip"+type);

            // Every map starts with deviceStatus result, and only NEW_STRIP overwrites it with
            // insert. USED and UNKNOW keep result, and an enum value without a case emits nothing.
            WritableMap info = Arguments.createMap();
            info.putString("deviceStatusDescription", "状态");
            info.putString("deviceStatus", "result");
            //检测 试纸状态
            switch (type)
            {
                case NEW_STRIP:
                    info.putString("deviceStatus", "insert");
                    mEventManager.sendCustomEvent("T8601MD_INSERT_NEW_STRIP", info);
                    break;
                case USED:
                    mEventManager.sendCustomEvent("T8601MD_INSERT_USED_STRIP", info);
                    break;
                case UNKNOW:
                    mEventManager.sendCustomEvent("T8601MD_INSERT_UNKNOWN_STRIP", info);
                    break;
            }

        }

        @Override
        public void onGetBoold()
        {

            Log.d(TAG,"get blood");

            WritableMap info = Arguments.createMap();
            info.putString("deviceStatusDescription", "状态");
            info.putString("deviceStatus", "result");
            mEventManager.sendCustomEvent("T8601MD_GET_BLOOD",info);
        }

        @Override
        public void onTestCountDown(int time)
        {

            Log.d(TAG,"get count "+time);

            // time is sent as text under value. This event sets no deviceStatus key.
            WritableMap info = Arguments.createMap();
            info.putString("deviceStatusDescription", "状态");
            info.putString("value", time+"");
            mEventManager.sendCustomEvent("T8601MD_TEST_COUNT_DOWN",info);
        }

        @Override
        public void onGetTemper(float temper)
        {

            // Temperature is only logged; no event is sent.
            Log.d(TAG,"get temp"+temper);
        }

        @Override
        public void onGetResult(int result, int unit, int time, float temper)
        {
            SimpleDateFormat formatter    =   new    SimpleDateFormat    ("yyyy年MM月dd日HH:mm:ss");
            Date curDate = new    Date(System.currentTimeMillis());//获取当前时间
            String curDateString = formatter.format(curDate);

            Log.d(TAG,"time:"+curDateString+"\n血糖值:"+result);

            // Only result is converted: it is divided by 18.0 and floored to one decimal, so 100
            // gives 5.5 and 126 gives 7.0. Unlike the Bluetooth meters, value and displayValue
            // both carry this converted string, not the raw reading. time is the phone's clock.
            double tmpData = result/18.0;
            BigDecimal bd = new BigDecimal(tmpData);
            bd = bd.setScale(1,BigDecimal.ROUND_FLOOR);
            String tmpValue = bd.toString();

            WritableMap info = Arguments.createMap();
            info.putString("deviceStatusDescription", "测量成功");
            info.putString("deviceStatus", "result");
            info.putString("resultType", "glucose");
            info.putString("time", curDateString);
            info.putString("value", tmpValue+"");
            info.putString("displayValue", tmpValue+"");
            mEventManager.sendCustomEvent("T8601MD_RESULT_BT_DEVICE", info);
        }



        @Override
        public void onStripOutOrSleep()
        {

            Log.d(TAG,"strip out");

            WritableMap info = Arguments.createMap();
            // Strip removal and meter sleep share one event with a fixed description.
            info.putString("deviceStatusDescription", "Strip out");
            mEventManager.sendCustomEvent("T8601MD_STRIP_OUT_OR_SLEEP",info);
        }

        @Override
        public void onError()
        {
            Log.d(TAG,"get error");
        }

        @Override
        public void onGetStripCode(int code) {

        }

        @Override
        public void onGetSupportStripCodesFinished() {

        }
    };
}
