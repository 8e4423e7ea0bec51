/*
 * Connects to a classic Bluetooth device as a kind of BleDevice. connect records the callback and
 * the Connecting state. It then either opens the socket at once or starts bonding and waits for
 * actionBondStateChanged, which the owner must call on each bond change. The socket opens on a
 * worker thread, and every callback is posted through the manager's main update loop. disconnect
 * closes the socket and removes the device from whichever manager created it.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.velraria.comm.mylibrary.NativeDevice.InvsUid;

import java.io.IOException;

/**
 * A classic Bluetooth ("RBP" pulse-wave blood-pressure) device: bonds if needed, then opens an RFCOMM
 * socket on the Serial Port Profile UUID, and reports connect and disconnect. Nothing in the project
 * reads its measurement frames, so none are parsed here.
 */
public class BTClassicDevice extends BleDevice {
    private String TAG = "BT_CLASSIC_DEVICE";
    private final BluetoothAdapter mBluetoothAdapter;
    private final BluetoothDevice mBluetoothDevice;
    private final String mMacAddress;
    private final UpdateLoop mMainUpdateLoop;
    /**
     * Exactly one of the two managers is set, depending on which constructor ran; disconnect
     * checks both.
     */
    private BleDeviceManager mDeviceManager = null;
    private BTClassicDeviceManager mClassicDeviceManager = null;
    private BluetoothSocket mSocket = null;

    /**
     * The adapter and update loop come from the BLE manager.
     */
    public BTClassicDevice(BleDeviceManager manager, BluetoothDevice device) {
        mDeviceManager = manager;
        mBluetoothAdapter = manager.getBluetoothAdapter();
        mBluetoothDevice = device;
        mMacAddress = device.getAddress();
        mMainUpdateLoop = manager.getMainUpdateLoop();
    }

    /**
     * The adapter is passed in explicitly; only the update loop comes from the classic manager.
     */
    public BTClassicDevice(BluetoothAdapter adapter, BTClassicDeviceManager manager, BluetoothDevice device) {
        mClassicDeviceManager = manager;
        mBluetoothAdapter = adapter;
        mBluetoothDevice = device;
        mMacAddress = device.getAddress();
        mMainUpdateLoop = manager.getMainUpdateLoop();
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    @Override
    public synchronized String getMacAddress() {
        return mMacAddress;
    }

    /** Bonds first when the device is not bonded yet; the socket opens once the bond is made. */
    @Override
    public void connect(BleDeviceCallback callback) {
        mDeviceCallback = callback;
        mDeviceState = DeviceConnectState.Connecting;
        // A device already in BOND_BONDING matches neither branch: nothing happens now, and the
        // socket opens when actionBondStateChanged later sees BOND_BONDED.
        if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            openSocket();
        } else if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE && !mBluetoothDevice.createBond()) {
            connectFailed("bond error");
        }
    }

    /** Called on ACTION_BOND_STATE_CHANGED for this device. */
    public void actionBondStateChanged() {
        int bondState = mBluetoothDevice.getBondState();
        RNLog.d(TAG, "bond state:" + bondState + " " + mDeviceState);
        // Bond changes outside a connect attempt, or after the attempt has already connected or
        // failed, are ignored.
        if (mDeviceState != DeviceConnectState.Connecting) {
            return;
        }
        if (bondState == BluetoothDevice.BOND_BONDED) {
            openSocket();
        } else if (bondState == BluetoothDevice.BOND_NONE) {
            connectFailed("bond error");
        }
    }

    private void openSocket() {
        new Thread() {
            @Override
            public void run() {
                // Discovery is cancelled first because a running scan slows the RFCOMM connect and
                // can make it fail.
                mBluetoothAdapter.cancelDiscovery();
                try {
                    BluetoothSocket socket = mBluetoothDevice.createRfcommSocketToServiceRecord(InvsUid.MY_UUID);
                    // connect blocks until the link is up or fails, which is why this runs on its
                    // own thread.
                    socket.connect();
                    // mSocket is set only after connect succeeds.
                    mSocket = socket;
                } catch (IOException e) {
                    connectFailed("socket error:" + e.getMessage());
                    return;
                }
                // The state changes here on the worker thread; only the callback moves to the main
                // loop.
                mDeviceState = DeviceConnectState.Connected;
                postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDeviceCallback != null) {
                            mDeviceCallback.onConnect(BTClassicDevice.this);
                        }
                    }
                });
            }
        }.start();
    }

    private void connectFailed(final String error) {
        RNLog.d(TAG, error);
        // Reached from both the caller's thread and the worker thread; the callback is always
        // posted to the main loop.
        mDeviceState = DeviceConnectState.ConnectFailed;
        postMainThread(new Runnable() {
            @Override
            public void run() {
                if (mDeviceCallback != null) {
                    mDeviceCallback.onConnectError(BTClassicDevice.this, error);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        // A device that never connected has no socket, but disconnect still updates the state,
        // leaves its manager and notifies.
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                RNLog.d(TAG, "close error:" + e.getMessage());
            }
            // Cleared so that a second disconnect skips the close.
            mSocket = null;
        }
        mDeviceState = DeviceConnectState.Disconnect;
        if (mDeviceManager != null) {
            mDeviceManager.removeDevice(this);
        }
        if (mClassicDeviceManager != null) {
            mClassicDeviceManager.remove(this);
        }
        postMainThread(new Runnable() {
            @Override
            public void run() {
                if (mDeviceCallback != null) {
                    mDeviceCallback.onDisconnect(BTClassicDevice.this);
                }
            }
        });
    }

    private void postMainThread(Runnable runnable) {
        // Every callback goes through here, so each one runs on the manager's main update loop.
        mMainUpdateLoop.postIfNeeded(runnable);
    }
}
