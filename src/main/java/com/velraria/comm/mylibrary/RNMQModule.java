/*
 * Bridges MQ dynamic glucose sensors to React Native. Each command looks up a BleDevice by MAC in
 * the BleDeviceManager singleton. If the MAC is missing, the command emits ERROR_BT_DEVICE.
 * Otherwise it connects the device or forwards the command to its BleMQDynamicGlucose native
 * device. connectDynamicGlucose registers this module as both the device callback and the
 * native-device callback, so connection, status, polarization and reading callbacks arrive here
 * and go out to JS as events through mEventManager. glucoseCalculation is a separate stateless
 * path: it runs the native calculation and resolves a promise.
 */
package com.velraria.comm.mylibrary;

import android.content.Context;
import android.util.Log;

import com.Android1.GlucoseCalculationArray;
import com.velraria.comm.mylibrary.NativeDevice.BleMQDynamicGlucose;
import com.velraria.comm.mylibrary.NativeDevice.ByteUtil;
import com.velraria.comm.mylibrary.NativeDevice.MQ.BloodGlucose;
import com.velraria.comm.mylibrary.NativeDevice.MQDynamicGlucoseInterface;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.zentetix.easyble.BleCenterManager;
import com.dalbetor.doctor.utils.MyFileLog;

import java.util.ArrayList;

public class RNMQModule extends ReactContextBaseJavaModule implements MQDynamicGlucoseInterface,
        BleDevice.BleDeviceCallback {

    private static String TAG = "RN_MQ_MODULE";
    private Context mContext;
    /**
     * Every JS event from this module goes out through this emitter, which is built on the React
     * context.
     */
    public KOJNativeEventManager mEventManager;
    private BleCenterManager bleCenterManager;

    /**
     * React Native exposes the module to JS under this returned name.
     */
    @Override
    public String getName() { ;
        return "RNMQModule";
    }
    public RNMQModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mEventManager = new KOJNativeEventManager(reactContext);
    }

    /**
     * 开始工作
     */
    @ReactMethod
    public void startWork(String deviceMac){
        Log.d(TAG, "android start connect dy");
        BleDeviceManager deviceMngr = BleDeviceManager.get(mContext);
        BleDevice device = deviceMngr.getDevice(deviceMac);
        // A missing device is reported with the same connectError payload as a failed connection,
        // so JS handles both the same way.
        if (device == null) {
            Log.d(TAG, "no device");
            WritableMap params = Arguments.createMap();
            params.putString("deviceName", "no device");
            params.putString("deviceMac", deviceMac);
            params.putString("deviceStatusDescription", "连接失败" );
            params.putString("deviceStatus", "connectError" );
            mEventManager.sendCustomEvent("ERROR_BT_DEVICE", params);
            return;
        }else {
            BleMQDynamicGlucose bleMQDynamicGlucose = (BleMQDynamicGlucose)device.getNativeDevice();
            bleMQDynamicGlucose.startWork();
        }
    }
    /**
     * 继续工作
     */
    @ReactMethod
    public void continueWork(String deviceMac){
        Log.d(TAG, "android start connect dy");
        BleDeviceManager deviceMngr = BleDeviceManager.get(mContext);
        BleDevice device = deviceMngr.getDevice(deviceMac);
        if (device == null) {
            Log.d(TAG, "no device");
            WritableMap params = Arguments.createMap();
            params.putString("deviceName", "no device");
            params.putString("deviceMac", deviceMac);
            params.putString("deviceStatusDescription", "连接失败" );
            params.putString("deviceStatus", "connectError" );
            mEventManager.sendCustomEvent("ERROR_BT_DEVICE", params);
            return;
        }else {
            BleMQDynamicGlucose bleMQDynamicGlucose = (BleMQDynamicGlucose)device.getNativeDevice();
            bleMQDynamicGlucose.continueWork();
        }
    }
    @ReactMethod
    public synchronized void connectDynamicGlucose(String deviceMac) {
        Log.d(TAG, "android start connect dy");
        BleDeviceManager deviceMngr = BleDeviceManager.get(mContext);
        BleDevice device = deviceMngr.getDevice(deviceMac);
        if (device == null) {
            Log.d(TAG, "no device");
            WritableMap params = Arguments.createMap();
            params.putString("deviceName", "no device");
            params.putString("deviceMac", deviceMac);
            params.putString("deviceStatusDescription", "连接失败" );
            params.putString("deviceStatus", "connectError" );
            mEventManager.sendCustomEvent("ERROR_BT_DEVICE", params);
            return;
        }else{
            try {
                // Blocks the calling thread for 500 ms before connecting. Because the method is
                // synchronized, other calls to it wait as well.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // connect registers this module for connection callbacks, and the next line routes
            // MQ-specific callbacks (status, readings, polarization, work start) here too.
            device.connect(this);
            device.getNativeDevice().setNativeDeviceCallback(this);
            // Disconnect every other MQ dynamic glucose device
            ArrayList<BleDevice> devices = (ArrayList) BleDeviceManager.get(null).getDevices().clone();
            int count = devices.size();
            for(int i=0; i<count; i++) {
                BleDevice listedDevice = devices.get(i);
                // Only MQ sensors other than the target are dropped. The target is skipped because
                // its MAC starts with deviceMac, and a device whose name lacks the MQ prefix is
                // left connected.
                if (!listedDevice.getMacAddress().startsWith(deviceMac) && listedDevice.getDeviceName().startsWith(ENDeviceConst.DEVICE_TYPE_MQ_DY_GLUCOSE)) {
                    listedDevice.forceDisconnect();
                }
            }
        }
    }
    @ReactMethod
    public void disconnectMQDYG(String mac) {
        BleDevice device = BleDeviceManager.get(null).getDevice(mac);
        if (device != null) {

            device.forceDisconnect();
        }
    }
    @ReactMethod
    public void glucoseCalculation(int index,int elecValue,int lastElecAdjustValue, int referenceValue, int referenceGlucoseValue, int bValue, Promise promise){
        // Slot layout: 0 index, 1 elecValue, 3 lastElecAdjustValue, 4 referenceValue, 5
        // referenceGlucoseValue, 6 bValue. Slots 2 and 7 go in as 0, and their output is read back
        // as elecAdjustValue and glucoseValue.
        int[] inputData = {index, elecValue, 0, lastElecAdjustValue, referenceValue, referenceGlucoseValue, bValue, 0};
        Log.d(TAG, "dbg输入值"+ ByteUtil.Int2String(inputData,0,inputData.length));
        int[] outputData = GlucoseCalculationArray.GlucoseCalculation(inputData);
        Log.d(TAG, "dbg输出值"+ ByteUtil.Int2String(outputData,0,outputData.length));

        WritableMap resultMap = Arguments.createMap();
        // Reading outputData[7] requires the native result to have at least 8 entries.
        resultMap.putInt("elecAdjustValue",outputData[2]);
        resultMap.putInt("referenceValue",outputData[4]);
        resultMap.putInt("bValue",outputData[6]);
        resultMap.putInt("glucoseValue",outputData[7]);
        promise.resolve(resultMap);
    }

    @Override
    public void onConnect(BleDevice device) {
        RNLog.d(TAG, "on connect" );
        WritableMap params = Arguments.createMap();
        params.putString("deviceName", device.getDeviceName());
        params.putString("deviceMac", device.getMacAddress() );
        params.putString("deviceStatus", "connect" );
    }
    @Override
    public void onBonded(BleDevice device) {
        /* 配对 */
    }
    @Override
    public void onDisconnect(BleDevice device) {
        WritableMap params = Arguments.createMap();
        params.putString("deviceName", device.getDeviceName());
        params.putString("deviceMac", device.getMacAddress() );
        params.putString("deviceStatus", "disconnect" );
        mEventManager.sendCustomEvent("DISCONNECT_BT_DEVICE", params);

    }

    @Override
    public void onGetServices(BleDevice device) {
        RNLog.d(TAG, "on get service" );
        WritableMap params = Arguments.createMap();
        params.putString("deviceName", device.getDeviceName());
        params.putString("deviceMac", device.getMacAddress() );
        params.putString("deviceStatusDescription", "连接成功" );
        params.putString("deviceStatus", "connectSuc" );
        mEventManager.sendCustomEvent("CONNECTED_BT_DEVICE", params);
    }
    @Override
    public void onConnectError(BleDevice device, String errorString) {
        WritableMap params = Arguments.createMap();
        params.putString("deviceName", device.getDeviceName());
        params.putString("deviceMac", device.getMacAddress() );
        params.putString("deviceStatusDescription", "连接失败" );
        params.putString("deviceStatus", "connectError" );
        mEventManager.sendCustomEvent("ERROR_BT_DEVICE", params);
    }

    /**************************** MQDynamicGlucoseInterface ****************************/

    @Override
    public void onGetMonitorStatus(BleDevice device, int monitorStatus) {
        WritableMap params = Arguments.createMap();
        params.putString("deviceName", device.getDeviceName());
        params.putString("deviceMac", device.getMacAddress());
        params.putInt("status", monitorStatus);

        mEventManager.sendCustomEvent("MQ_DYG_MONITOR_STATUS", params);
    }

    @Override
    public void onUpdateNewData(BleDevice device, BloodGlucose data) {
        WritableMap dataMap = Arguments.createMap();

        dataMap.putString("deviceName", device.getDeviceName());
        dataMap.putString("deviceMac", device.getMacAddress());
        dataMap.putDouble("value", data.getBGElectric());
        dataMap.putInt("index", data.getIndex());
        dataMap.putDouble("power", data.getPower());
        MyFileLog.d("底层--", device.getDeviceName()+":index="+data.getIndex()+",value:"+data.getBGElectric());
        mEventManager.sendCustomEvent("MQ_DYG_RESULT", dataMap);
    }

    @Override
    public void onStartPolarization(BleDevice device) {
        WritableMap params = Arguments.createMap();
        params.putString("deviceName", device.getDeviceName());
        params.putString("deviceMac", device.getMacAddress());

        mEventManager.sendCustomEvent("MQ_DYG_START_POLARIZATION", params);
    }

    @Override
    public void onStartWork(BleDevice device) {
        WritableMap params = Arguments.createMap();
        params.putString("deviceName", device.getDeviceName());
        params.putString("deviceMac", device.getMacAddress());

        mEventManager.sendCustomEvent("MQ_DYG_START_WORK", params);
    }
}
