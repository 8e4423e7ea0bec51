/*
 * Tracks classic Bluetooth devices whose names start with "RBP" by listening to system discovery,
 * bonding and link broadcasts. The constructor registers mReceiver. Found devices are stored once
 * per MAC address in a list and a map, and are passed to the listener set by startDiscover. A
 * found broadcast counts only while the scan flag is set, so startDiscover must run before results
 * are reported, and stopScan mutes them again. Starting and cancelling discovery, and error
 * disconnects, are handed to the BleDeviceManager update loop whenever postNeeded says the caller
 * is not already on it.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 经典蓝牙处理的类(Bluetooth classic)
 */
public class BTClassicDeviceManager {

    /**
     * 搜索监听器
     */
    BTClassicDiscoverListener mDiscoverListener = null;

    /**
     * The interface discover listener.
     */
    public interface BTClassicDiscoverListener {
        /**
         * Called when a device is discovered.
         */
        void onDiscover(final DiscoverEvent e);

        /**
         * Called when classic discovery has finished.
         */
        void onStopDiscover();

        /**
         * Called on a bond event.
         */
        void onBound(final DiscoverEvent e);
    }

    /**
     * Pairs a device with whether this manager created its entry while handling the found
     * broadcast that produced the event.
     */
    public class DiscoverEvent {
        private BTClassicDevice mDevice;
        private boolean mNewlyDiscovered;

        public DiscoverEvent(BTClassicDevice device, boolean newlyDiscovered) {
            mDevice = device;
            mNewlyDiscovered = newlyDiscovered;
        }

        public BTClassicDevice getDevice() {
            return mDevice;
        }

        /**
         * Check if device was discovered for the first time
         */
        public boolean isNewlyDiscovered() {
            return mNewlyDiscovered;
        }
    }

    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private String TAG = "BT_CLASSIC_DEVICE_MANAGER";
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BleDeviceManager mDeviceManager;
    /**
     * Name prefix a device must have: a name such as "RBP-01" passes, and broadcasts for any other
     * name are dropped before any per-action handling.
     */
    private String supportDeviceName = "RBP";
    /**
     * Set true in startScanBT and false in stopScan. Found broadcasts that arrive while it is
     * false are ignored, even if discovery is still running.
     */
    private boolean mIsScan = false;
    private P_DeviceManager m_deviceMngr;

    /** A map from unique id to {@link BTClassicDevice} for serving many-to-one requests. */
    private final HashMap<String, BTClassicDevice> m_map = new HashMap<String, BTClassicDevice>();

    /** A list of {@link BTClassicDevice} for serving one-to-many requests. */
    private final ArrayList<BTClassicDevice> m_list = new ArrayList<BTClassicDevice>();

    /**
     * Registers mReceiver with the context for the four actions handled in onReceive, so
     * broadcasts can arrive as soon as the manager is built, before any scan is started.
     */
    public BTClassicDeviceManager(BluetoothAdapter bluetoothAdapter, BleDeviceManager deviceManager,
                                  Context context) {
        mBluetoothAdapter = bluetoothAdapter;
        mDeviceManager = deviceManager;
        mContext = context;


        // Filter for the actions handled by the receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Reference to this manager that the anonymous receiver passes into each BTClassicDevice it
     * creates.
     */
    private BTClassicDeviceManager selfDeviceManager = this;

    /**
     * stop scanning
     */
    public void stopScan() {
        // Cleared at once on the calling thread, so found broadcasts are dropped even before the
        // posted cancelDiscovery runs.
        mIsScan = false;
        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.cancelDiscovery();
                }
            });
        } else {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    public void startDiscover(BTClassicDiscoverListener discoverListener) {
        Log.d(TAG, "开始扫描经典蓝牙");
        // Replaces any earlier listener, so only the latest caller receives discovery, stop and
        // bond events.
        mDiscoverListener = discoverListener;
        // 如果正在进行低功耗的扫描， 就停止低功耗扫描
        mDeviceManager.disableBleScan();
        if (postNeeded()) {
            post(new Runnable() {
                @Override
                public void run() {
                    startScanBT();
                }
            });
        } else {
            startScanBT();
        }
    }

    // 开始扫描
    private void startScanBT() {
        mIsScan = true;
        // startDiscovery returns false when the adapter cannot begin discovery. That case is only
        // logged, and the scan flag stays true either way.
        if (!mBluetoothAdapter.startDiscovery()) {
            Log.d(TAG, "开始经典蓝牙扫描失败");
        } else {
            Log.d(TAG, "开始经典蓝牙扫描成功");
        }
    }

    /**
     * postNeeded reports whether the caller must hand work to the BleDeviceManager update loop,
     * and post queues the work there through postIfNeeded.
     */
    private boolean postNeeded() {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable runnable) {
        mDeviceManager.getUpdateLoop().postIfNeeded(runnable);
    }

    /**
     * Same pair as above, but for the main update loop.
     */
    private boolean postMainThreadNeeded() {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable runnable) {
        mDeviceManager.getMainUpdateLoop().postIfNeeded(runnable);
    }

    public UpdateLoop getUpdateLoop() {
        return mDeviceManager.getUpdateLoop();
    }

    public UpdateLoop getMainUpdateLoop() {
        return mDeviceManager.getMainUpdateLoop();
    }


    /**
     * A null-safe check of whether the given string is considered empty.
     */
    public static boolean stringIsEmpty(String str) {
        // Treats null, zero length and the literal text "null" as empty, so a device named "null"
        // is rejected like a nameless one.
        return str == null || str.length() == 0 || str.equals("") || str.equals("null");
    }

    // 广播接收器
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.d(TAG, "异常");
                return;
            }
            final String action = intent.getAction();
            Log.i(TAG, "接收到血压计 消息:" + action);
            // Discovery finished is handled before the device extra is read, because it is the one
            // handled action that is not tied to a device.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 扫描完成
                Log.d(TAG, "经典蓝牙扫描被停止");
                if (mDiscoverListener != null) {
                    mDiscoverListener.onStopDiscover();
                }
            } else { // 处理其他事件
                final BluetoothDevice nativeDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (nativeDevice == null) {
                    Log.d(TAG, "异常");
                    return;
                }
                Log.d(TAG, "Native mac:" + nativeDevice.getAddress());
                Log.d(TAG, "bond:" + nativeDevice.getBondState());
                final String name = nativeDevice.getName();
                if (stringIsEmpty(name)) {
                    Log.d(TAG, "异常");
                    return;
                }
                BTClassicDevice device;
                // The name check applies to every device action, so bond and disconnect events for
                // devices outside the prefix are ignored too.
                if (!name.startsWith(supportDeviceName)) {
                    Log.d(TAG, "扫描到非支持设备");
                    return;
                }
                if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 发现bt设备

                    if (!mIsScan) {
                        Log.d(TAG, "已经关闭扫描");
                        return;
                    }
                    final String mac = nativeDevice.getAddress();
                    device = getDevice(mac);
                    // True only when no entry existed for this MAC. A repeat broadcast reports the
                    // stored device object with false.
                    boolean newlyDiscovered = true;
                    if (device == null) {
                        Log.d(TAG, "Discovered device " + name + " " + mac + " not in list.");
                        device = new BTClassicDevice(mBluetoothAdapter, selfDeviceManager, nativeDevice);
                        add(device);
                    } else if (!device.getBluetoothDevice().equals(nativeDevice)) {
                        Log.e(TAG, "Discovered device " + name + " " + mac + " already in list but with new native device instance.");
                        newlyDiscovered = false;
                    } else {
                        Log.d(TAG, "Discovered device " + name + " " + mac + " already in list.");
                        newlyDiscovered = false;
                    }
                    mDiscoverListener.onDiscover(new DiscoverEvent(device, newlyDiscovered));
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) { // 配对状态改变监听
                    Log.d(TAG, "Native mac:" + nativeDevice.getAddress());
                    // Bond changes reach only devices already in the map, that is, ones found
                    // during a scan.
                    device = getDevice(nativeDevice.getAddress());
                    if (device == null) {
                        Log.d(TAG, "没有找到可以连接的设备");
                    } else {
                        device.actionBondStateChanged();
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) { // 连接断开
                    final String mac = nativeDevice.getAddress();
                    // A link loss is turned into disconnect on the stored device. Unknown
                    // addresses are ignored.
                    device = getDevice(mac);
                    if (device != null) {
                        Log.d(TAG, "接收到 ACTION_ACL_DISCONNECTED");
                        device.disconnect();
                    }

                }
            }
        }
    };

    public ArrayList<BTClassicDevice> getList() {
        return m_list;
    }

    /**
     * Matches by reference (==), not equals, so a separate object with the same MAC returns false.
     */
    public boolean has(BTClassicDevice device) {
        for (int i = 0; i < m_list.size(); i++) {
            final BTClassicDevice device_ith = m_list.get(i);
            if (device_ith == device) return true;
        }

        return false;
    }

    public BTClassicDevice get(int i) {
        return m_list.get(i);
    }

    int getCount() {
        return m_list.size();
    }

    /**
     * Returns a {@link BTClassicDevice} given a mac address.
     */
    public BTClassicDevice getDevice(String uniqueId) {
        // Lookup is by exact MAC string as returned by getAddress, and the whole map is logged on
        // each call.
        Log.d(TAG, "map: " + m_map.toString());
        return m_map.get(uniqueId);
    }

    public void add(BTClassicDevice device) {
        // A duplicate MAC is ignored and the first instance is kept, so the list and the map
        // always hold the same devices.
        if (m_map.containsKey(device.getMacAddress())) {
            Log.d(TAG, "Already registered device " + device.getMacAddress());
        } else {
            m_list.add(device);
            m_map.put(device.getMacAddress(), device);
        }
    }

    /**
     * Unlinks the given {@link BTClassicDevice} from this manager.
     */
    public void remove(BTClassicDevice device) {
        // Removes from both collections so they stay in step.
        m_list.remove(device);
        m_map.remove(device.getMacAddress());
    }

    void disconnectAll() {
        // Walks from the end, so a device that removes itself from the list during disconnect does
        // not shift the entries still to be visited.
        for (int i = m_list.size() - 1; i >= 0; i--) {
            final BTClassicDevice device = get(i);
            device.disconnect();
        }
    }

    /**
     * Logs the error, then disconnects the device on the update loop, running it directly if
     * already there.
     */
    public void uhOh(final BTClassicDevice device, String error) {
        Log.e(TAG, error);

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
