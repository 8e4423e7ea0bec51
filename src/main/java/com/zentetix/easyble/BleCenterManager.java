/*
 * Acts as a process-wide singleton. The app initializes it with a Context, registers adapter
 * factories and listeners, and asks it to connect or disconnect devices. connectThenStart picks
 * the first factory whose freshly built adapter serves the device's name, binds the device to that
 * adapter and records it as the connected one. The adapter later clears that record through
 * onDisconnected. Only one connected adapter is tracked at a time. init must run before
 * isSupportBLE, which reads the context, and getRxBleClient returns null until then.
 */
package com.zentetix.easyble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.polidea.rxandroidble.RxBleClient;
import com.zentetix.easyble.exception.EasyBleException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one entry to easyble: it holds the RxAndroidBle client, the adapter factories and the
 * listeners, connects a device through the adapter that serves its name, and keeps that adapter
 * while the device is connected.
 */
public class BleCenterManager {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final BleCenterManager sInstance = new BleCenterManager();

    private Context mContext;
    private RxBleClient mRxBleClient;
    private final List<DeviceAdapter.Factory> mFactories = new CopyOnWriteArrayList<>();
    /**
     * Package-private so DefaultDeviceAdapter can loop over it to notify listeners. The
     * copy-on-write list lets listeners be added or removed while a notification loop runs.
     */
    final List<BleDeviceListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a disconnect call on another thread sees the adapter set by connectThenStart and
     * cleared by onDisconnected.
     */
    private volatile DeviceAdapter mConnectedDeviceAdapter;

    private BleCenterManager() {
    }

    public static BleCenterManager getInstance() {
        return sInstance;
    }

    /**
     * Safe to call again: the client, factories and listeners stay.
     */
    public synchronized void init(Context context, BleConfig config) {
        // Keeping the application context rather than the caller's means the singleton holds no
        // Activity.
        mContext = context.getApplicationContext();
        // The client is created only on the first call. A later init with another context keeps
        // the first client.
        if (mRxBleClient == null) {
            mRxBleClient = RxBleClient.create(mContext);
        }
    }

    public RxBleClient getRxBleClient() {
        return mRxBleClient;
    }

    public boolean isSupportBLE() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void addDeviceAdapterFactory(DeviceAdapter.Factory factory) {
        mFactories.add(factory);
    }

    public void addBleDeviceListener(BleDeviceListener listener) {
        mListeners.add(listener);
    }

    public void removeBleDeviceListener(BleDeviceListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Connects the device through the adapter of the first factory that serves its name, then
     * starts the adapter's notifications and indications.
     */
    public void connectThenStart(BleDevice bleDevice) throws EasyBleException {
        String name = bleDevice.getDeviceName();
        for (DeviceAdapter.Factory factory : mFactories) {
            // Every factory tried builds a new adapter. Adapters that do not serve the name are
            // dropped.
            DeviceAdapter adapter = factory.buildDeviceAdapter();
            if (serves(adapter, name)) {
                // The device is bound before connect() because connect reads mBleDevice.
                adapter.mBleDevice = bleDevice;
                // Recording the adapter before connect() means an onDisconnected call that arrives
                // during connect already finds it and clears it.
                mConnectedDeviceAdapter = adapter;
                adapter.connect();
                return;
            }
        }
        // Reached for a null name, for a name no adapter serves, and always when no factory is
        // registered.
        throw new EasyBleException("No device adapter for " + name);
    }

    /**
     * Exact names are checked before expressions. String.matches must match the whole name, so
     * "HR-\\d+" accepts "HR-12" but not "myHR-12".
     */
    private static boolean serves(DeviceAdapter adapter, String name) {
        if (name == null) {
            return false;
        }
        String[] names = adapter.supportedNames();
        if (names != null && Arrays.asList(names).contains(name)) {
            return true;
        }
        String[] regExps = adapter.supportedNameRegExps();
        if (regExps != null) {
            for (String regExp : regExps) {
                if (name.matches(regExp)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void disconnectCurrentDeviceIfPossible() {
        DeviceAdapter adapter = mConnectedDeviceAdapter;
        if (adapter != null) {
            adapter.disconnect();
        }
    }

    public void disconnectDevice(BleDevice bleDevice) {
        DeviceAdapter adapter = mConnectedDeviceAdapter;
        // Devices are compared by MAC address through BleDevice.equals, so another wrapper of the
        // same device also matches.
        if (adapter != null && adapter.mBleDevice.equals(bleDevice)) {
            adapter.disconnect();
        }
    }

    public DeviceAdapter getConnectedDeviceAdapter() {
        return mConnectedDeviceAdapter;
    }

    /**
     * Called by the adapter when its device has disconnected.
     */
    void onDisconnected(DeviceAdapter adapter) {
        // The identity check keeps a late callback from an older adapter from clearing a newer
        // one.
        if (mConnectedDeviceAdapter == adapter) {
            mConnectedDeviceAdapter = null;
        }
    }
}
