/*
 * Keeps the list of nearby Bluetooth health devices and runs the scanning around it. A repeating
 * timer turns LE scanning on and off in cycles. Scan results pass through two name filters and a
 * duplicate check, and new devices are created as a subclass chosen by name prefix. A second timer
 * drops devices that are only discovered and have not been seen for more than 20 seconds, then
 * pushes the filtered list to a callback. Broadcast receivers follow adapter power, bonding and
 * link loss, and they gate scanning or disconnect devices.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.DeadObjectException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleDeviceManager {

    private String TAG = "RN_DEVICE_MANAGER";
    private final BluetoothManager m_btMngr;
    private BluetoothAdapter mBluetoothAdapter;
    private P_DeviceManager m_deviceMngr;
    private BleDeviceListener mDeviceListener;
    /**
     * The first startLeScan attempt plus this many retries, so 3 allows up to 4 attempts per
     * start.
     */
    private int m_retryCountMax = 3;
    /**
     * Worker loop for scanning, pruning, device removal and disconnects. The constructor flag
     * picks the main thread or a separate thread.
     */
    private UpdateLoop mUpdateLoop;
    /**
     * Always on the main thread, and used for listener callbacks such as discovery events and
     * adapter state.
     */
    private UpdateLoop mMainUpdateLoop;
    /**
     * Set by startScan and cleared by stopScan before the native call is made. Scan results that
     * arrive while it is false are dropped.
     */
    private boolean mIsScanning = false;
    private BTClassicDeviceManager mClassicDeviceManager = null;
    private Context m_context;

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public Context getContext() {
        return m_context;
    }

    public interface UpdateDeviceListCallback {
        public void onUpdateDeviceList(ArrayList<BleDevice> devices);
    }


    /**
     * Gate checked by updateDeviceList. When it is false, pruning still runs but the list callback
     * gets nothing.
     */
    private boolean mIsStartUpdateDevices = true;   
    /**
     * Created once by startUpdateDeviceTimer. The null check there stops a second timer from
     * starting.
     */
    private Timer mDeviceTimer = null; 

    static BleDeviceManager s_instance = null;

    private UpdateDeviceListCallback mUpdateDeviceListCallback = null;



    /**
     * The order matters: both loops and the adapter must exist before the device manager, listener
     * and classic manager are built from this instance. Scanning and the prune timer start last,
     * once everything they use is in place. The receivers are registered on the given context, not
     * on the application context.
     */
    public BleDeviceManager (Context context,boolean isRunOnMainThread) {

        m_context = context;
        if (isRunOnMainThread) {
            mUpdateLoop = UpdateLoop.newMainThreadLoop(mUpdateCallback);
        } else {
            mUpdateLoop = UpdateLoop.newAnonThreadLoop(mUpdateCallback);
        }

        // The system service is taken from the application context, so it does not depend on the
        // lifetime of the passed context.
        m_btMngr = (BluetoothManager) m_context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = m_btMngr.getAdapter();


        m_deviceMngr = new P_DeviceManager(this);

        mDeviceListener = new BleDeviceListener(this);

        mMainUpdateLoop = UpdateLoop.newMainThreadLoop(mMainUpdateCallback);

        mClassicDeviceManager = new BTClassicDeviceManager(mBluetoothAdapter,this,context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        m_context.registerReceiver(mReceiver,filter);

        // 蓝牙的开闭
        context.registerReceiver(blueStateBroadcastReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));



        initScan();

        startUpdateDeviceTimer();

    }


    /**
     * Lazily builds one shared instance with double-checked locking. The instance always uses a
     * worker-thread update loop, and any context passed after the first call is ignored.
     */
    public static BleDeviceManager get(Context context) {
        if (s_instance != null) {
            return s_instance;
        }


        synchronized (BleDeviceManager.class) {
            if (s_instance == null) {
                s_instance = new BleDeviceManager(context,false);
            }
        }

        return s_instance;
    }


    public void showLog(boolean isShow) {
        RNLog.showLog(isShow);
    }

    public void setUpdateDeviceListCallback(UpdateDeviceListCallback callback) {
        mUpdateDeviceListCallback = callback;
    }

    public synchronized  void setIsStartUpdateDevices(boolean isStart) {
        mIsStartUpdateDevices = isStart;
    }

    /**
     * Every second, after a one-second start delay, the timer posts one prune pass to the update
     * loop. The pass clones the list so removals do not shift the loop index. It removes a device
     * only if it is still Discovered and its last search stamp is more than 20000 ms old. For
     * example, a device last seen at t=0 survives the pass at t=20s (diff 20000 is not greater)
     * and is removed at t=21s. It then posts a list refresh.
     */
    public void startUpdateDeviceTimer() {
        if (mDeviceTimer == null) {
            mDeviceTimer = new java.util.Timer();
            mDeviceTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The manager's lock, which scan results hold while they add devices.
                            synchronized(BleDeviceManager.this) {
                                ArrayList<BleDevice> cloneDevices = (ArrayList<BleDevice>) m_deviceMngr.getDevices().clone();
                                int length = cloneDevices.size();
                                for (int i = 0 ; i < length; i++) {
                                    BleDevice device = cloneDevices.get(i);
                                    long searchTime = device.getDeviceSearchDate();
                                    long currentTime = System.currentTimeMillis();
                                    long diffTime = currentTime - searchTime;

                                    if (diffTime > 20 * 1000 && device.getDeviceState() == BleDevice.DeviceConnectState.Discovered) {
                                        m_deviceMngr.remove(device);
                                    }
                                }

                                postUpdateDeviceList();
                            }
                        }
                    });

                }
            },1000,1000);
        }

    }

    /**
     * Posts with zero delay, so the refresh always runs later on the update loop and never inside
     * the caller.
     */
    public void postUpdateDeviceList() {
        mUpdateLoop.postDelay(new Runnable() {
            @Override
            public void run() {
                updateDeviceList();
            }
        },0);
    }

    /**
     * Builds a new list on each call. Devices without a name are skipped, and the rest are kept
     * only if they match the current search type. Nothing is built when updates are paused or no
     * callback is set.
     */
    public synchronized void updateDeviceList() {
        if (mIsStartUpdateDevices == false ) return;

        if (mUpdateDeviceListCallback != null) {
            ArrayList<BleDevice> devicesList = new ArrayList<BleDevice>();

            for (int i = 0; i < m_deviceMngr.getDevices().size();i++) {
                BleDevice device = m_deviceMngr.getDevices().get(i);
                String deviceName = device.getDeviceName();

                // The search-type check calls startsWith, so a null name must be skipped first.
                if (deviceName == null) continue;

                if (isSearchedTypeWithDeviceName(deviceName)) {
                    devicesList.add(device);
                }
            }

            mUpdateDeviceListCallback.onUpdateDeviceList(devicesList);
        }
    }


    /**
     * Cleared when the adapter turns off or is turning off. It is set again only 300 ms after
     * STATE_ON, and only if power is still on then.
     */
    boolean isAllowScan = true;

    /**
     * Lets the delayed STATE_ON task see an OFF that came in during its 300 ms wait.
     */
    boolean mBTPowerOn = true;   

    public static interface BTStatusCallback {
        public void turnOnBT();
        public void turningOnBT();
        public void turnOffBT();
    }

    BTStatusCallback mStatusCallback = null;

    public void setStatusCallback(BTStatusCallback statusCallback) {
        mStatusCallback = statusCallback;
    }


    /**
     * Maps adapter power changes onto the scan gates and the status callback. The status callback
     * always runs on the main loop. A missing state extra reads as 0, which none of the cases
     * handle, so it is ignored.
     */
    BroadcastReceiver blueStateBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    RNLog.i(TAG,"blueState: STATE_TURNING_ON");
                    getMainUpdateLoop().postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if ( mStatusCallback != null) {
                                mStatusCallback.turningOnBT();
                            }
                        }
                    },0);

                    break;

                case BluetoothAdapter.STATE_ON:
                    RNLog.i(TAG,"blueState: STATE_ON");
                    mBTPowerOn = true;
                    // The 300 ms delay plus the recheck of mBTPowerOn means an OFF or TURNING_OFF
                    // that arrives in that window keeps scanning blocked.
                    mUpdateLoop.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (mBTPowerOn != true) {
                                Log.i(TAG,"bt turn on failure");
                                return;
                            }
                            isAllowScan = true;
                            RNLog.i(TAG,"bt turn on suc");
                        }
                    },300);

                    getMainUpdateLoop().postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if ( mStatusCallback != null) {
                                mStatusCallback.turnOnBT();
                            }
                        }
                    },0);

                    break;

                case BluetoothAdapter.STATE_OFF:
                    RNLog.i(TAG,"blueState: STATE_OFF");
                    isAllowScan = false;
                    mBTPowerOn = false;
                    getMainUpdateLoop().postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if ( mStatusCallback != null) {
                                mStatusCallback.turnOffBT();
                            }
                        }
                    },0);

                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    RNLog.i(TAG,"blueState: STATE_TURNING_OFF");
                    isAllowScan = false;
                    mBTPowerOn = false;
                    // Devices are disconnected while the adapter is turning off, before it reports
                    // STATE_OFF.
                    disconnectAllDevices();
                    break;
            }
        }
    };

    /**
     * Handles bond changes and link drops for every device. Devices with the classic prefix go to
     * BTClassicDevice handlers looked up by address. Other bonded devices get deviceBonded, and
     * the card-reader prefix on disconnect is found by name.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {


        public void onReceive(Context context, final Intent intent) {
            if (intent == null)
                RNLog.d(TAG, "异常");
            else {
                String action = intent.getAction();

                final BluetoothDevice nativeDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


                RNLog.d(TAG, "接收到消息" + ":" + action);
                RNLog.d(TAG, "Native mac" + ":" + nativeDevice.getAddress());
                RNLog.d(TAG, "bond" + ":" + nativeDevice.getBondState());

                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {



                    // Devices with this prefix were created as BTClassicDevice during discovery,
                    // which is why the cast after the lookup is expected to hold.
                    if (nativeDevice.getName() != null && nativeDevice.getName().startsWith("RBP")) {
                        final BTClassicDevice device = (BTClassicDevice) getDevice(nativeDevice.getAddress());

                        if (device == null) {
                            RNLog.i(TAG, "没有找到脉搏波配对的设备");
                            return;
                        }
                        device.actionBondStateChanged();
                    } else {
                        RNLog.d(TAG, "绑定状态改变" );

                        // For non-classic devices only the transition into BONDED is passed on.
                        // Bonding and unbonding events are only logged.
                        if (nativeDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            final BleDevice device = m_deviceMngr.get(nativeDevice.getAddress());

                            if (device == null) {
                                RNLog.d(TAG, "获取的设备为空");
                            } else {
                                device.deviceBonded();
                            }

                        }
                    }

                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {


                    String deviceName = nativeDevice.getName();

                    if (deviceName != null) {
                        if (deviceName.startsWith("RBP")) {
                            final BTClassicDevice device = (BTClassicDevice) getDevice(nativeDevice.getAddress());

                            if (device == null) {
                                RNLog.i(TAG, "没有找到脉搏波断开");
                                return;
                            }

                            post(new Runnable() {
                                @Override
                                public void run() {
                                    RNLog.i(TAG, "接收到脉搏波断开");
                                    device.disconnect();
                                }
                            });
                        } else if (deviceName.startsWith("INVS300")) {

                            // The reader is found by name prefix, not by the broadcast address.
                            // When several are listed, the first one in list order is
                            // disconnected.
                            BTCSFZReaderDevice device = null;

                            ArrayList<BleDevice> devices = getDevices();

                            for (int i = 0;i < devices.size();i++) {
                                BleDevice tempDevice = devices.get(i);
                                if (tempDevice.getDeviceName().startsWith("INVS300")) {
                                    device = (BTCSFZReaderDevice) tempDevice;
                                    break;
                                }
                            }

                            if (device == null) {
                                RNLog.i(TAG, "没有找到INVS身份证读卡器");
                                return;
                            }

                            final BTCSFZReaderDevice postDevice = device;

                            post(new Runnable() {
                                @Override
                                public void run() {
                                    RNLog.i(TAG, "发送INVS断开");
                                    postDevice.disconnect();
                                }
                            });
                        }
                    }
                }    // [end] if - else if on receive result type
            }
        }
    };


    /**
     * Both loop callbacks only log the timestep, and all real work reaches the loops as posted
     * runnables.
     */
    private UpdateLoop.Callback mUpdateCallback = new UpdateLoop.Callback() {

        public void onUpdate(double timestep_seconds) {
            RNLog.d(TAG, "is on update " + timestep_seconds);
        }
    };


    private UpdateLoop.Callback mMainUpdateCallback = new UpdateLoop.Callback() {

        public void onUpdate(double timestep_seconds) {
            RNLog.d(TAG, "is on update " + timestep_seconds);
        }
    };

    /**
     * The address is normalized before lookup, so an address written in another form can still
     * find the stored device. It returns null when no device matches.
     */
    public BleDevice getDevice(String macAddress) {
        macAddress = normalizeMacAddress(macAddress);

        BleDevice device = m_deviceMngr.get(macAddress);

        if (device == null) {
            return null;
        } else {
            return device;
        }
    }


    /**
     * The reference check skips equals when the utility hands back the same instance. A log line
     * appears only when normalization changed the text.
     */
    String normalizeMacAddress(String macAddress) {
        String normalized = Utils_String.normalizeMacAddress(macAddress);

        if (macAddress == normalized) {
        } else if (false == macAddress.equals(normalized)) {
            RNLog.d(TAG, "Given mac address " + macAddress + " has been auto-normalized to " + normalized);
            macAddress = normalized;
        }
        return macAddress;
    }

    public UpdateLoop getUpdateLoop() {
        return mUpdateLoop;
    }


    public UpdateLoop getMainUpdateLoop () {
        return mMainUpdateLoop;
    }

    /**
     * Drives the scan duty cycle in initScan. mHeartCounter counts its ticks from 0 to 5, and
     * mBleScanEnable lets enable and disable calls stop the timer from toggling the scan.
     */
    private Timer mHeartTimer;
    private int mHeartCounter = 0;
    private boolean mBleScanEnable = false;


    /**
     * Stops classic scanning first, then starts a 500 ms timer after a 100 ms delay. Tick at
     * counter 0 starts a scan, and ticks 1 to 4 only count. The tick at counter 5 stops the scan
     * and resets. Traced: start at 100 ms, stop at 2600 ms, restart at 3100 ms, so each scan lasts
     * about 2.5 s in a 3 s cycle. The timer is created only once.
     */
    public void initScan() {
        if (mClassicDeviceManager != null) {
            mClassicDeviceManager.stopScan();
        }

        mBleScanEnable = true;

        if (mHeartTimer == null) {
            mHeartTimer = new Timer();
            mHeartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mHeartCounter == 0) {
                        if (mBleScanEnable) {
                            startScan();
                        }
                        mHeartCounter++;
                    } else if (mHeartCounter == 5) {
                        if (mBleScanEnable) {
                            stopScan();
                        }
                        mHeartCounter = 0;
                    } else {
                        mHeartCounter++;
                    }
                }
            }, 100, 500);
        }
    }

    public BTClassicDeviceManager getBTClassicManager() {
        return mClassicDeviceManager;
    }

    /**
     * Clears the enable flag so later ticks neither start nor stop a scan, then stops the current
     * one at once.
     */
    public void disableBleScan() {
        mBleScanEnable = false;
        stopScan();
    }

    /**
     * The flag is set right away, so the discovery gate opens before the native start runs on the
     * update loop.
     */
    public void startScan() {
        mIsScanning = true;

        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    startNativeScan_preLollipop();
                }
            });
        } else {
            startNativeScan_preLollipop();
        }
    }

    public void stopScan() {
        mIsScanning = false;

        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    stopNativeScan();
                }
            });
        } else {
            stopNativeScan();
        }
    }


    public static interface DiscoverListener {
        public void onEvent(DiscoverEvent event);
    }

    public void setDiscoverListener(DiscoverListener listener) {
        mDiscoverListener = listener;
    }


    /**
     * Carries a device and whether this report created it (true) or only refreshed one already in
     * the list (false).
     */
    public class DiscoverEvent {

        private BleDevice mDevice;
        private boolean mNewlyDiscovered;

        public DiscoverEvent(BleDevice device,boolean newlyDiscovered) {
            mDevice = device;
            mNewlyDiscovered = newlyDiscovered;
        }

        public BleDevice getDevice() {
            return mDevice;
        }

        public boolean isNewlyDiscovered() {
            return mNewlyDiscovered;
        }
    }

    DiscoverListener mDiscoverListener;

    /**
     * A NullPointerException from the stop call is caught and logged rather than passed to the
     * caller.
     */
    private void stopNativeScan() {
        try {
            mBluetoothAdapter.stopLeScan(mDeviceListener.m_scanCallback_preLollipop);
        } catch (NullPointerException exception) {
            RNLog.d(TAG, exception.getStackTrace().toString());
        }
    }

    private int mSearchedType;

    public void setSearchedDeviceType(int searchedType) {
        mSearchedType = searchedType;
    }

    /**
     * SEARCH_TYPE_ALL accepts any name. Each other type accepts only its listed name prefixes, and
     * a type not handled here rejects every name. The check is synchronized on the manager like
     * the scan and list code.
     */
    public synchronized boolean isSearchedTypeWithDeviceName(String deviceName) {
        boolean isSearched = false;
        if (mSearchedType == ENDeviceConst.SEARCH_TYPE_ALL) {
            isSearched = true;
        } else if (mSearchedType == ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE) {
            if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_HMD_GLUCOSE) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_AIKE_GLUCOSE) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_G_GLUCOSE) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BIOLAND_GLUCOSE) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BENE_CHECKER) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_ACCU_CHEK)) {
                isSearched = true;
            }
        } else if (mSearchedType == ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE) {
            if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_RBP) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_CLINK_BP) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_DY_BP) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_YASEE_BP)) {
                isSearched = true;
            }
        } else if (mSearchedType == ENDeviceConst.SEARCH_TYPE_CHOLESTEROL) {
            if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_IGATE)) {
                isSearched = true;
            }
        } else if (mSearchedType == ENDeviceConst.SEARCH_TYPE_CARD_READER) {
            if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_CARD_TYPE)) {
                isSearched = true;
            }
        } else if (mSearchedType == ENDeviceConst.SEARCH_TYPE_BIO_HERMES) {
            return deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BIO_HERMES);
        } else if(mSearchedType == ENDeviceConst.SEARCH_TYPE_DYNAMIC_GLUCOSE) {
            if( deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_DG_TYPE_2) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_DYNAMIC_GLUCOSE)   ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_MQ_DY_GLUCOSE)) {
                isSearched = true;
            }
        } else if(mSearchedType == ENDeviceConst.SEARCH_TYPE_ALL_GLUCOSE) {
            if( deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_AIKE_GLUCOSE) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_HMD_GLUCOSE)   ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_DYNAMIC_GLUCOSE) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_G_GLUCOSE)     ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BIOLAND_GLUCOSE) ||
                    deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_MQ_DY_GLUCOSE)) {
                isSearched = true;
            }
        } else if (mSearchedType == ENDeviceConst.SEARCH_TYPE_ACID) {
            if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BENE_CHECKER)) {
                isSearched = true;
            }
        }
        return isSearched;
    }

    /**
     * Logs the error and disconnects the device on the update loop. A null device is only logged.
     */
    public void uhOh(final BleDevice device, String error) {
        RNLog.d(TAG, error);

        if (device != null) {
            if (postNeeded()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        device.disconnect();
                    }
                });
            } else {
                device.disconnect();
            }
        }
    }

    public void removeDevice(final BleDevice device) {
        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    m_deviceMngr.remove(device);
                }
            });
        } else {
            m_deviceMngr.remove(device);
        }
    }

    /**
     * Walks the live list under the manager lock and reports true once a Connected device's name
     * maps to the requested type.
     */
    public synchronized boolean hasDeviceConnected(int type) {
        boolean isConnected = false;

        ArrayList<BleDevice> devices = getDevices();
        int size = devices.size();


        for (int i = 0; i < size; i++) {
            BleDevice device = devices.get(i);
            int deviceType = deviceNameToDeviceType(device.getDeviceName());
            if(device.getDeviceState() == BleDevice.DeviceConnectState.Connected && deviceType == type) {
                isConnected = true;
                break;
            }
        }

        return isConnected;
    }

    public synchronized boolean hasDeviceConnecting(int type) {
        boolean isConnected = false;

        ArrayList<BleDevice> devices = getDevices();
        int size = devices.size();


        for (int i = 0; i < size; i++) {
            BleDevice device = devices.get(i);
            int deviceType = deviceNameToDeviceType(device.getDeviceName());
            if(device.getDeviceState() == BleDevice.DeviceConnectState.Connecting && deviceType == type) {
                isConnected = true;
                break;
            }
        }

        return isConnected;
    }

    /**
     * Returns the first Connected device in list order whose name maps to the type, or null.
     * Devices without a name are skipped.
     */
    public synchronized BleDevice getCurrentConnectedDeviceWithType(int type) {
        BleDevice myDevice = null;

        ArrayList<BleDevice> devices = getDevices();
        int size = devices.size();


        for (int i = 0; i < size; i++) {
            BleDevice device = devices.get(i);
            if(device.getDeviceName() == null) continue;
            int deviceType = deviceNameToDeviceType(device.getDeviceName());
            if(device.getDeviceState() == BleDevice.DeviceConnectState.Connected && deviceType == type) {
                myDevice = device;
                break;
            }
        }

        return myDevice;
    }

    /**
     * Prefixes are checked top to bottom and the first match wins. A name that matches no group
     * maps to SEARCH_TYPE_ALL.
     */
    private synchronized int deviceNameToDeviceType(String deviceName) {

        if (deviceName.startsWith("Glucose") ||
                deviceName.startsWith("BLE-ENUO") ||
                deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_G_GLUCOSE) ||
                deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BENE_CHECKER) ||
                deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_ACCU_CHEK)) {
            return ENDeviceConst.SEARCH_TYPE_BLOOD_GLUCOSE;
        }
        else if (deviceName.startsWith("RBP") ||
                deviceName.startsWith("ClinkBlood")  ||
                deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_DY_BP) ||
                deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_YASEE_BP)) {

            return ENDeviceConst.SEARCH_TYPE_BLOOD_PRESSURE;

        }
        else if (deviceName.startsWith("iGate")) {
            return ENDeviceConst.SEARCH_TYPE_CHOLESTEROL;

        }
        else if (deviceName.startsWith("INVS300")) {
            return ENDeviceConst.SEARCH_TYPE_CARD_READER;

        } else if (deviceName.startsWith("HbA1c")) {
            return ENDeviceConst.SEARCH_TYPE_BIO_HERMES;
        } else if( deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_DG_TYPE_2) ||
                deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_DYNAMIC_GLUCOSE)   ||
                deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_MQ_DY_GLUCOSE)) {
            return ENDeviceConst.SEARCH_TYPE_DYNAMIC_GLUCOSE;
        } else if (deviceName.startsWith(ENDeviceConst.DEVICE_TYPE_BENE_CHECKER)) {
            return ENDeviceConst.SEARCH_TYPE_ACID;
        }

        return ENDeviceConst.SEARCH_TYPE_ALL;
    }


    /**
     * Tries the native start up to m_retryCountMax + 1 times. After the first failure it calls
     * stopLeScan before trying again, and later failures just retry. For example, success on the
     * third attempt leaves retryCount at 2 and logs 3 attempts. Four failures leave it at 4 and
     * return false.
     */
    private boolean startNativeScan_preLollipop() {

        int retryCount = 0;

        while (retryCount <= m_retryCountMax) {
            final boolean BLE_didStart = mBluetoothAdapter.startLeScan(mDeviceListener.m_scanCallback_preLollipop);

            if (BLE_didStart) {
                break;
            }

            ++retryCount;

            if (retryCount <= m_retryCountMax) {
                if (retryCount == 1) {
                    RNLog.d(TAG, "Failed first startLeScan() attempt. Calling stopLeScan() then trying again...");

                    mBluetoothAdapter.stopLeScan(mDeviceListener.m_scanCallback_preLollipop);
                } else {
                    RNLog.d(TAG, "Failed startLeScan() attempt number " + retryCount + ". Trying again...");
                }
            }
        }

        if (retryCount > m_retryCountMax) {
            RNLog.d(TAG, "Pre-Lollipop LeScan totally failed to start!");

            return false;
        } else {
            if (retryCount > 0) {
                RNLog.d(TAG, "Started native scan with " + (retryCount + 1) + " attempts.");
            }
        }

        return true;
    }


    /**
     * Runs under the manager lock, the same lock the prune pass and list refresh use. It drops
     * results while scanning is blocked or stopped, and when the name cannot be read or fails the
     * search-type or supported-prefix filters. Otherwise it adds a new device or refreshes the
     * timestamp of a known one. That refresh is what keeps a device alive past the 20-second
     * prune. The discovery event is posted to the main loop.
     */
    void onDiscoveredFromNativeStack(BluetoothDevice device_native, int rssi, byte[] scanRecord_nullable) {


        synchronized(this) {

            if (!isAllowScan) {
                RNLog.i(TAG, "blue tooth disable");
                return;
            }

            if (!mIsScanning) return;


            String deviceName_forLogging = null;

            try  {
                final String rawDeviceName = device_native.getName();

                if (rawDeviceName != null) {
                    deviceName_forLogging = rawDeviceName;
                } else {
                    // A missing name becomes this placeholder so the prefix filters below never
                    // get null.
                    deviceName_forLogging = "<NO_NAME>";
                }
            } catch (Exception e) {
                RNLog.i(TAG, e.getStackTrace().toString());
                if (e instanceof DeadObjectException) {
                    RNLog.d(TAG, e.getStackTrace().toString());
                } else {

                    RNLog.d(TAG, e.getStackTrace().toString());
                }

                return;
            }

            List<String> supportDeviceNames = BleDeviceManagerConfigure.getSupportDeviceName();

            if (isSearchedTypeWithDeviceName(deviceName_forLogging) == false) {
                return;
            }

            boolean isSupportDevice = false;
            // The flag is set if any supported prefix matches. The loop has no break, so every
            // prefix is checked.
            for (String deviceName : supportDeviceNames) {
                if (deviceName_forLogging.startsWith(deviceName)) {
                    isSupportDevice = true;
                }
            }

            if (!isSupportDevice) {
                RNLog.i("SCAN_", "扫描到不支持设备");
                return;
            }

            String macAddress = device_native.getAddress();

            final BleDevice device_sweetblue = m_deviceMngr.get(macAddress);

            if (device_sweetblue == null) {
                RNLog.i(TAG, "Discovered device " + deviceName_forLogging + " " + macAddress + " not in list.");
            } else {
                if (device_sweetblue.getBluetoothDevice().equals(device_native)) {
                    RNLog.i(TAG, "Discovered device " + deviceName_forLogging + " " + macAddress + " already in list.");
                } else {
                    RNLog.i(TAG, "Discovered device " + deviceName_forLogging + " " + macAddress + " already in list but with new native device instance.");

                }
            }

            final long currentTime = System.currentTimeMillis();

            final DiscoverEvent event;

            if (device_sweetblue == null) {
                boolean newlyDiscovered = true;

                final BleDevice newDevice;

                // The subclass is chosen by name prefix: the classic prefix, the card-reader
                // prefix and the bio-hermes constant each get their own type. Every other name
                // becomes a plain BleDevice keyed by address.
                if (device_native.getName().startsWith("RBP")) {
                    newDevice = new BTClassicDevice(this, device_native);
                } else if (device_native.getName().startsWith("INVS300")) {
                    newDevice = new BTCSFZReaderDevice(mBluetoothAdapter,this, device_native);
                } else if (device_native.getName().startsWith(ENDeviceConst.DEVICE_TYPE_BIO_HERMES)) {
                    newDevice = new BTBioHermesDevice(mBluetoothAdapter,this, device_native);
                } else {
                    newDevice = new BleDevice(this, macAddress);
                }

                m_deviceMngr.add(newDevice);

                // The stamp is set right after adding, so the new device counts as freshly seen at
                // the next prune pass.
                newDevice.setDeviceDate(currentTime);

                event = new DiscoverEvent(newDevice, newlyDiscovered);
            } else {
                boolean newlyDiscovered = false;

                device_sweetblue.setDeviceDate(currentTime);

                event = new DiscoverEvent(device_sweetblue, newlyDiscovered);
            }


            mMainUpdateLoop.postDelay(new Runnable() {
                @Override
                public void run() {
                    if (mDiscoverListener != null) {
                        mDiscoverListener.onEvent(event);
                    }
                }
            },0);


        }
    }

    /**
     * Returns the device manager's list itself, not a copy. Callers that iterate it outside the
     * manager lock can race with additions and pruning.
     */
    public ArrayList<BleDevice> getDevices() {
        return m_deviceMngr.getDevices();
    }



    /**
     * Both helpers pass through to the update loop. post uses the loop's postIfNeeded, and
     * postNeeded is what the callers above check before choosing to post or to call directly.
     */
    private boolean postNeeded() {
        return getUpdateLoop().postNeeded();
    }

    private void post(Runnable runnable) {
        getUpdateLoop().postIfNeeded(runnable);
    }



    /**
     * Adds a device with a given address and name, without discovery and without normalizing the
     * address.
     */
    public BleDevice addAutoConnectDevice(String mac,String deviceName) {
        final BleDevice device = new BleDevice(this,mac,deviceName);
        m_deviceMngr.add(device);
        return device;
    }

    /**
     * Searches the adapter's bonded devices for the first one whose name starts with the given
     * text. It returns null if none matches, and otherwise adds a device under that address.
     */
    public BleDevice addAutoConnectDevice(String deviceName) {
        Object[] list = getBluetoothAdapter().getBondedDevices().toArray();
        BluetoothDevice btDevice = null;
        for (Object device : list) {
            BluetoothDevice tempDevice = (BluetoothDevice)device;
            if (tempDevice.getName() != null && tempDevice.getName().startsWith(deviceName)) {
                btDevice = tempDevice;
                break;
            }
        }

        if (btDevice == null) {
            return null;
        } else {
            BleDevice device = new BleDevice(this,btDevice.getAddress(),deviceName);
            m_deviceMngr.add(device);
            return device;
        }
    }


    /**
     * Sets the enable flag back so the duty-cycle timer toggles the scan again. The next counter-5
     * tick stops this scan as usual.
     */
    public void enableBleScan() {
        mBleScanEnable = true;
        startScan();
    }

    /**
     * After 100 ms on the main loop, force-disconnects every device in the live list. An empty
     * list is only logged.
     */
    public void disconnectAllDevices() {
        mMainUpdateLoop.postDelay(new Runnable() {
            @Override
            public void run() {
                RNLog.i(TAG,"断开所有的设备");
                ArrayList<BleDevice> devices = getDevices();
                if (devices.size() <= 0) {
                    RNLog.i(TAG,"not have device");
                    return;
                }
                for (int i = 0; i < devices.size(); i++) {
                    BleDevice device = devices.get(i);

                    device.forceDisconnect();
                }
            }
        },100);
    }

}
