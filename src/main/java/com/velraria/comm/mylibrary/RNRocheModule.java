/*
 * Bridges Accu-Chek glucose meters to React Native through the shared easyble BleCenterManager,
 * not the BleDeviceManager registry. getBindDeviceList lists bonded devices whose names contain a
 * given substring. autoConnectAccuChek runs initBLE, which registers the Roche adapter factory
 * once and replaces this module's listener, then wraps the MAC and starts the connection. On
 * connection the listener schedules a two-byte write to characteristic 0x2A52 after 2 s. Each
 * BGRecordModel that arrives becomes a RESULT_BT_DEVICE event, and then the device is
 * disconnected. mConnectedDevice, set by the listener, gates disconnectToDevice, and invalidate
 * removes the listener.
 */
package com.velraria.comm.mylibrary;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.zentetix.easyble.BleCenterManager;
import com.zentetix.easyble.BleConfig;
import com.zentetix.easyble.BleDataType;
import com.zentetix.easyble.BleDeviceState;
import com.zentetix.easyble.BleScanResult;
import com.zentetix.easyble.BleStep;
import com.zentetix.easyble.exception.EasyBleException;
import com.polidea.rxandroidble.RxBleDevice;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class RNRocheModule extends ReactContextBaseJavaModule {

    private static String TAG = "RN_ROCHE_MODULE";
    private Context mContext;
    public KOJNativeEventManager mEventManager;
    private BleCenterManager bleCenterManager;
    /**
     * volatile so that a value written in a listener callback is visible to disconnectToDevice on
     * another thread.
     */
    private volatile com.zentetix.easyble.BleDevice mConnectedDevice;
    private boolean mIsUpdateDeviceList = false;

    @Override
    public String getName() { ;
        return "RNRocheModule";
    }

    @Override
    public void invalidate() {
        removeAccuListener();
        super.invalidate();
    }
    public RNRocheModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mEventManager = new KOJNativeEventManager(reactContext);
    }

    /**
     * Returns a new wrapper around the first bonded device whose name contains "Accu", or null.
     * bleCenterManager must already be set by initBLE or getBindDeviceList.
     */
    public com.zentetix.easyble.BleDevice getBindDevice() {
        com.zentetix.easyble.BleDevice device = null;
        for (RxBleDevice rxBleDevice : bleCenterManager.getRxBleClient().getBondedDevices()) {
            String name = rxBleDevice.getName();
            if (name != null && name.contains("Accu")) {
                device = new com.zentetix.easyble.BleDevice(rxBleDevice);
                break;
            }
        }
        return device;
    }

    /**
     * 获取可连接设备
     */
    @ReactMethod
    public void getBindDeviceList(String deviceName, Promise promise){
        bleCenterManager = BleCenterManager.getInstance();
        BleConfig config = new BleConfig.BleConfigBuilder().setStopScanAfterConnected(false)
                .setStartScanAfterDisconnected(false).createBleConfig();
        bleCenterManager.init(mContext.getApplicationContext(), config);
        WritableArray deviceList = Arguments.createArray();
        for (RxBleDevice rxBleDevice : bleCenterManager.getRxBleClient().getBondedDevices()) {
            String name = rxBleDevice.getName();
            if(name != null && name.contains(deviceName)){
                WritableMap deviceMap = Arguments.createMap();
                deviceMap.putString("deviceName",rxBleDevice.getName());
                deviceMap.putString("deviceMac",rxBleDevice.getMacAddress());
                deviceList.pushMap(deviceMap);
            }
        }
        promise.resolve(deviceList);
    }

    @ReactMethod
    public void autoConnectAccuChek(String mac){
        initBLE();
        mBleDevice = new com.zentetix.easyble.BleDevice(bleCenterManager.getRxBleClient().getBleDevice(mac));
        connectBLeDevice();
    }
    @ReactMethod
    public void removeAccuListener(){
        if(bleCenterManager != null){
            try {
                bleCenterManager.removeBleDeviceListener(mBleDeviceListener);
            } catch (Exception e) {
                RNLog.d(TAG,e.toString());
            }
        }
    }

    /**
     * Runs delayed work on BleDeviceManager's main update loop; this module has no scheduler of
     * its own.
     */
    private synchronized void postDelay(Runnable runnable, long delayMs)
    {
        UpdateLoop mainUpdateLoop = BleDeviceManager.get(mContext).getMainUpdateLoop();
        mainUpdateLoop.postDelay(runnable, delayMs);
    }

    com.zentetix.easyble.BleDevice mBleDevice;
    com.zentetix.easyble.BleDeviceListener mBleDeviceListener = null;


    private Runnable runnable  = new Runnable() {
        @Override
        public void run() {
            connectBLeDevice();
        }
    };

    public void connectBLeDevice() {

        // Returns silently if Bluetooth is off, initBLE has not run, or autoConnectAccuChek has
        // named no device yet. JS gets no event in these cases.
        if (bleCenterManager != null && bleCenterManager.isBluetoothOpen() && mBleDevice != null) {
            connectToDevice(mBleDevice);
        }
    }

    /**
     * Skips devices that are already connecting or connected, so repeated calls do not start a
     * second connection. EasyBleException is only logged.
     */
    public void connectToDevice(com.zentetix.easyble.BleDevice bleDevice) {
        try {
            if (bleDevice.getConnectionState() == BleDeviceState.BLE_DEVICE_STATE_CONNECTING
                    || bleDevice.getConnectionState() == BleDeviceState.BLE_DEVICE_STATE_CONNECTED) {
                return;
            }
            Log.d("connetctble","connectToDevice");
            bleCenterManager.connectThenStart(bleDevice);
        } catch (EasyBleException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Acts only after the listener has seen a connection, and it disconnects whatever the manager
     * considers the current device.
     */
    public void disconnectToDevice(){
        if (mConnectedDevice != null) {
            bleCenterManager.disconnectCurrentDeviceIfPossible();
        }
    }

    private void initBLE() {
        // Re-initialized on every call with scanning neither stopped after a connect nor restarted
        // after a disconnect.
        bleCenterManager = BleCenterManager.getInstance();
        BleConfig config = new BleConfig.BleConfigBuilder().setStopScanAfterConnected(false)
                .setStartScanAfterDisconnected(false).createBleConfig();
        bleCenterManager.init(mContext.getApplicationContext(), config);

        // Without BLE support, no factory or listener is registered, so no events reach JS.
        if (bleCenterManager.isSupportBLE()) {

            // One factory for this module; a later call replaces its listener.
            if (mBleDeviceListener == null) {
                bleCenterManager.addDeviceAdapterFactory(RocheBGMFactory.create(bleCenterManager));
            }
            // On the first call this removes null. Removing before replacing leaves only this
            // module's newest listener registered.
            bleCenterManager.removeBleDeviceListener(mBleDeviceListener);
            mBleDeviceListener = new com.zentetix.easyble.BleDeviceListener() {
                @Override
                public void onDataComing(com.zentetix.easyble.BleDevice bleDevice, BleDataType type, Object data) {
                    // Only BGRecordModel data is turned into a result. Any other type, and null,
                    // is only logged.
                    if (data != null && data instanceof BGRecordModel) {
                        processBGData((BGRecordModel) data);
                        RNLog.d(TAG,"result:"+((BGRecordModel) data).getValue()+" "+((BGRecordModel) data).time);
                        // A time in yyyy-MM-dd HH:mm:ss form, read in the default time zone,
                        // becomes its epoch milliseconds as a decimal string.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String timeString = ((BGRecordModel) data).time;
                        // Convert the device time to epoch milliseconds; keep the raw string if parsing fails
                        try {
                            Date date = format.parse(timeString);
                            timeString =  "" + date.getTime();
                        } catch (Exception e) {
                        }
                        WritableMap params = Arguments.createMap();
                        params.putString("deviceName", bleDevice.getDeviceName());
                        params.putString("deviceMac", bleDevice.getDeviceMacAddress() );
                        params.putString("deviceStatusDescription", "测量成功" );
                        params.putString("deviceStatus", "result" );
                        params.putString("deviceTime", timeString );
                        // value and displayValue carry the same number as text.
                        params.putString("value", "" + ((BGRecordModel) data).getValue() );
                        params.putString("displayValue", "" + ((BGRecordModel) data).getValue() );
                        params.putString("resultType", "glucose" );
                        RNLog.d(TAG,"glucose info:"+params);
                        mEventManager.sendCustomEvent("RESULT_BT_DEVICE", params);
                        // Disconnects the device that sent the reading.
                        bleCenterManager.disconnectDevice(bleDevice);
                    } else {
                        Log.d(TAG, "onDataComing data invalid!");
                    }
                }

                @Override
                public void onDeviceStateChange( com.zentetix.easyble.BleDevice bleDevice, BleDeviceState newState) {
                    Log.d(TAG,"ble state:"+newState);
                    // Records the connected device. For a device whose name contains "Accu", it
                    // schedules a two-byte write 2000 ms later on the update loop.
                    if (newState == BleDeviceState.BLE_DEVICE_STATE_CONNECTED) {
                        mConnectedDevice = bleDevice;
                        if (mConnectedDevice == null) {
                        }
                        if(mConnectedDevice.getDeviceName().contains("Accu")){
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    // The write goes to whichever adapter is connected when the
                                    // delay expires, which may not be the device that triggered
                                    // it.
                                    bleCenterManager.getConnectedDeviceAdapter().writeCharacteristic(UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb"), new byte[] {(byte)1, (byte)6});

                                }
                            }, 2000);
                        }
                    } else if (newState == BleDeviceState.BLE_DEVICE_STATE_DISCONNECTED) {
                        // Clearing the field turns disconnectToDevice into a no-op until the next
                        // connection.
                        mConnectedDevice = null;
                    }
                }

                @Override
                public void onInteractUpdate(com.zentetix.easyble.BleDevice bleDevice, BleStep step) {

                }

                @Override
                public void onInteractError(com.zentetix.easyble.BleDevice bleDevice, Throwable error, BleStep step) {
                    RNLog.d(TAG,"onInteractError");
                }

                @Override
                public void onInteractComplete(com.zentetix.easyble.BleDevice bleDevice, Object result) {

                }

                @Override
                public void onScanStart() {

                }

                @Override
                public void onScanUpdate(BleScanResult result) {

                }

                @Override
                public void onScanError(Throwable error) {
                    RNLog.d(TAG,"onInteractError");
                }

                @Override
                public void onScanStop() {

                }
            };
            // The listener is registered only on BLE-capable devices, inside the support check.
            bleCenterManager.addBleDeviceListener(mBleDeviceListener);
        }
    }
    private void processBGData(BGRecordModel model) {

    }


}
