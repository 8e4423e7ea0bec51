/*
 * Owns the BluetoothGatt handle of one BleDevice. execute opens a connection with connectGatt
 * unless the device's tracked state already shows Connected or Connecting, and closeGatt
 * disconnects and closes that handle. The BleDevice supplies the autoConnect flag and the GATT
 * callback, and reads the handle back through getGatt, which is null before the first execute,
 * after a failed connectGatt and after closeGatt.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothGatt;

public class BleDeviceConnect
{
   private BluetoothGatt m_gatt;
   private String TAG = "BLE_DEVICE_CONNECT";

   private BleDevice mDevice;

   private BleDeviceManager mDeviceManager;

   public BleDeviceConnect(BleDeviceManager deviceManager, BleDevice device) {

      mDeviceManager = deviceManager;
      mDevice = device;
   }

   public BluetoothGatt getGatt()
   {
      return m_gatt;
   }

   /**
    * Checks the device's tracked state first; only Discovered, Disconnect and ConnectFailed lead
    * to a new connectGatt call.
    */
   public synchronized BleDevice.ConnectResultState execute()
   {
      BleDevice.ConnectResultState resultState = BleDevice.ConnectResultState.TryConnectingSuccessful;

      if( mDevice.isNativelyConnected() )
      {
         RNLog.d(TAG, "Already connected!");

         resultState = BleDevice.ConnectResultState.AlreadyConnected;
         //---do nothing...
      }
      else if (mDevice.isNativelyConnecting())
      {
         //---do nothing...
         resultState = BleDevice.ConnectResultState.AlreadyConnecting;
      }
      else
      {
         boolean useAutoConnect = mDevice.shouldUseAutoConnect();

         // autoConnect true lets the system connect once the device is in range. A new GATT object
         // replaces any earlier one held in m_gatt.
         m_gatt = mDevice.getBluetoothDevice().connectGatt(mDeviceManager.getContext(), useAutoConnect, mDevice.deviceGattCallback);

         // connectGatt returns null when the connection cannot be started; the caller then marks
         // the device ConnectFailed.
         if( m_gatt != null )
         {
            resultState = BleDevice.ConnectResultState.TryConnectingSuccessful;
         }
         else
         {
            resultState = BleDevice.ConnectResultState.TryConnectFailed;
         }
      }

      return resultState;
   }


   /**
    * Closes the handle now and again 5 s later on the main loop. The delayed pass uses the local
    * copy gatt because m_gatt is cleared at the end, so getGatt returns null right after this
    * call.
    */
   public synchronized void closeGatt(boolean force) {
      {
         if (m_gatt != null)
         {
            final BluetoothGatt gatt = m_gatt;
            try {

               m_gatt.disconnect();
               m_gatt.close();

               // close the same gatt once more after a delay
               mDeviceManager.getMainUpdateLoop().postDelay(new Runnable() {
                  public void run() {

                     try {

                        gatt.disconnect();
                        gatt.close();
                     }
                     catch (NullPointerException e) {

                        RNLog.d(TAG, "关闭出现异常2");
                     }
                  }
               }, 5000);

            }
            catch (NullPointerException e) {

               // A NullPointerException in the first pass is logged and skips scheduling the
               // delayed pass.
               RNLog.d(TAG, "关闭出现异常1");
            }
            m_gatt = null;
         }
      }
   }


}
