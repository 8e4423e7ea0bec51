/*
 * Keeps a registry of BleDevice objects in two structures: a list that holds insertion order and
 * gives index access, and a map keyed by MAC address that gives lookup and duplicate checks. Only
 * add and remove are synchronized, and each keeps the two structures in step. The getters read
 * without locking and hand out the live list. disconnectAll works through that same list.
 */
package com.velraria.comm.mylibrary;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

class P_DeviceManager {
    private String TAG = "BLE_P_DEVICE_MANAGER";

    /**
     * The map key is always getMacAddress(), so get(String) works only with a MAC address.
     */
    private final HashMap<String, BleDevice> m_map = new HashMap<String, BleDevice>();
    private final ArrayList<BleDevice> m_list = new ArrayList<BleDevice>();
    private boolean m_updating = false;
    private final BleDeviceManager m_mngr;

    P_DeviceManager(BleDeviceManager mngr)
    {
        m_mngr = mngr;
    }

    /**
     * Returns the internal list itself, not a copy, so any change a caller makes alters the
     * registry without updating m_map.
     */
    public ArrayList<BleDevice> getList() {return m_list; }

    // Identity comparison, not equals()
    public boolean has(BleDevice device)
    {
        for( int i = 0; i < m_list.size(); i++ )
        {
            BleDevice device_ith = m_list.get(i);
            if( device_ith == device )
            {
                return true;
            }
        }

        return false;
    }
    public BleDevice get(int i) {return m_list.get(i);}
    public ArrayList<BleDevice> getDevices() {return m_list;}
    int getCount() {return m_list.size();}

    public BleDevice get(String uniqueId)
    {
        return m_map.get(uniqueId);
    }

    public synchronized void add(BleDevice device)
    {
        // Duplicates are found by MAC, not by identity, so a second instance with an already
        // registered MAC is logged and dropped, and the first instance stays.
        if( m_map.containsKey(device.getMacAddress()) )
        {
            Log.d(TAG, "Already registered device " + device.getMacAddress());
        }
        else
        {
            m_list.add(device);
            m_map.put(device.getMacAddress(), device);
        }
    }

    // Removes the registered instance with the same MAC address
    public synchronized void remove(BleDevice device)
    {
        // The stored instance is fetched first so that the list loses the registered object even
        // when the argument is a different object with the same MAC. An unknown MAC leaves both
        // structures unchanged.
        BleDevice myDevice = m_map.get(device.getMacAddress());

        m_list.remove(myDevice);
        m_map.remove(device.getMacAddress());
    }

    void disconnectAll() {
        // Walking from the end keeps the remaining indices valid even if a disconnect drops
        // entries from m_list during the loop.
        for( int i = m_list.size() - 1 ; i>=0 ; i-- )
        {
            BleDevice device = get(i);
            device.disconnect();
        }
    }
}
