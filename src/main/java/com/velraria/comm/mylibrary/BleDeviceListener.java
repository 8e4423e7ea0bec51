/*
 * Passes results from the pre-Lollipop BluetoothAdapter.LeScanCallback API to the manager. Each
 * found device, with its RSSI and raw scan record, goes to onDiscoveredFromNativeStack, run on the
 * manager's update loop when the scan callback arrives on another thread.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleDeviceListener
{
   private String TAG = "BLE_DEVICE_LISTENER";
   private BleDeviceManager m_mngr;

   BleDeviceListener(BleDeviceManager mngr)
   {
      m_mngr = mngr;
   }

   /**
    * One callback instance for the listener's lifetime; its arguments are final so the posted
    * Runnable can capture them unchanged.
    */
   final BluetoothAdapter.LeScanCallback m_scanCallback_preLollipop = new BluetoothAdapter.LeScanCallback()
   {
      @Override public void onLeScan(final BluetoothDevice device_native, final int rssi, final byte[] scanRecord)
      {

         if (postNeeded())
         {

            post(new Runnable() {
               public void run() {
                  onLeScan_mainThread(device_native, rssi, scanRecord);
               }
            });
         }
         else
         {

            onLeScan_mainThread(device_native, rssi, scanRecord);
         }

      }
   }; //m_scanCallback_preLollipop

   private boolean postNeeded() {

      return m_mngr.getUpdateLoop().postNeeded();
   }

   private void onLeScan_mainThread(final BluetoothDevice device_native, final int rssi, final byte[] scanRecord) {

      m_mngr.onDiscoveredFromNativeStack(device_native, rssi, scanRecord);
   }

   private void post(Runnable r) {

      m_mngr.getUpdateLoop().postIfNeeded(r);
   }

}
