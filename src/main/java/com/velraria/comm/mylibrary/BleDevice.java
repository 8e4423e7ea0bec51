/*
 * Tracks one Bluetooth LE peripheral by MAC address and drives its GATT connection life cycle for
 * a BleDeviceManager. connect or autoConnect creates a BleDeviceConnect and runs connectExecute,
 * which opens GATT with deviceGattCallback. The stack's callbacks are forwarded to the manager's
 * update loop, where connection changes update mDeviceState, start service discovery 200 ms after
 * connecting, and tear the device down on disconnect. Received characteristic values and
 * discovered services go to the BleNativeDevice chosen from the device name, while app-facing
 * BleDeviceCallback events are mostly posted to the manager's main loop. Two timers guard the
 * flow, a 50 s connect timeout on the update loop and a 5 s java.util.Timer watchdog on service
 * discovery, and both report failures through the manager's uhOh.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.velraria.comm.mylibrary.NativeDevice.BleNativeDevice;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Handles device and status of device
 *
 */
public class BleDevice {

   private String TAG = "RN_BLE_DEVICE";
   private String mMacAddress;
   private BleDeviceManager mDeviceManager;

   public BleDevice() {
   }

   public BleDevice(BleDeviceManager deviceManager, String mac_arg) {

      // Locks on the manager class while it reads the name from the adapter and creates the native
      // device. With no name, uhOh is reported and mNativeDevice stays null, so getNativeDevice
      // returns null and getDeviceDisplayName falls back to its default.
      synchronized (BleDeviceManager.class)
      {
         mMacAddress = mac_arg;
         mDeviceManager = deviceManager;
         String deviceName = mDeviceManager.getBluetoothAdapter().getRemoteDevice(mMacAddress).getName();
         if (deviceName == null) {

            mDeviceManager.uhOh(this, "device no name");
         }
         else
         {
            mNativeDevice = BleNativeDevice.getNativeDevice(deviceName, this, mDeviceManager);
         }
      }
   }

   /**
    * Same as the other constructor, but takes the name from the caller instead of the adapter and
    * takes no lock.
    */
   public BleDevice(BleDeviceManager deviceManager, String mac_arg, String deviceName) {

      mMacAddress = mac_arg;
      mDeviceManager = deviceManager;
      if (deviceName == null) {

         mDeviceManager.uhOh(this, "device no name");
      }
      else
      {
         mNativeDevice = BleNativeDevice.getNativeDevice(deviceName, this, mDeviceManager);
      }
   }

   /**
    * False from the start of each discovery in executeService until onServicesDiscovered succeeds;
    * the 5 s watchdog task reads it from the Timer's thread to decide whether to report an error.
    */
   private boolean isDiscoveredService = false;
   /**
    * Holds the watchdog from the latest executeService; a new discovery, a successful discovery or
    * disconnect cancels it.
    */
   private Timer mServiceTimer = null;

   /**
    * Starts as Discovered. connectExecute sets Connecting or ConnectFailed, STATE_CONNECTING and
    * STATE_CONNECTED set Connecting and Connected, and disconnect sets Disconnect.
    * BleDeviceConnect.execute skips a new connectGatt only while the state is Connected or
    * Connecting.
    */
   protected DeviceConnectState mDeviceState = DeviceConnectState.Discovered;
   /**
    * Passed as the autoConnect argument of connectGatt by BleDeviceConnect.execute; connect sets
    * it false and autoConnect sets it true.
    */
   private boolean mShouldUseAutoConnect = false;
   /**
    * Null when the constructor got no device name. The GATT handlers call it without a check, so
    * data and service events need a non-null native device.
    */
   private BleNativeDevice mNativeDevice;
   /**
    * Created on the first connect or autoConnect and reused afterwards; reConnect and
    * connectExecute require it to exist.
    */
   private BleDeviceConnect mDeviceConnect;

   long mDeviceSearchDate;//发现设备时间
   private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

   public BleNativeDevice getNativeDevice()
   {
      return mNativeDevice;
   }

   /**
    * Requires a non-null native device, that is, a constructor call that had a device name.
    */
   public void setNativeDeviceCallback(BleNativeDevice.BleNativeDeviceCallback deviceCallback)
   {
      mNativeDevice.setNativeDeviceCallback(deviceCallback);
   }

   public DeviceConnectState getDeviceState()
   {
      return mDeviceState;
   }

   //get devicename
   public String getDeviceName() {

      // Reads the name from the adapter on every call, so it can differ from the name used to pick
      // the native device and can be null.
      return getBluetoothDevice().getName();
   }

   public synchronized String getMacAddress() {

      return mMacAddress;
   }

   //discovered time of device
   public long getDeviceSearchDate() {

      return mDeviceSearchDate;
   }

    public void setDeviceDate(long date) {

      mDeviceSearchDate = date;

    }

   public BluetoothDevice getBluetoothDevice() {

      // Looks the device up again on each call rather than keeping a BluetoothDevice;
      // getRemoteDevice throws IllegalArgumentException if mMacAddress is not a valid address.
      return mDeviceManager.getBluetoothAdapter().getRemoteDevice(mMacAddress);
   }

   public BleDeviceConnect getDeviceConnect()
   {
      return mDeviceConnect;
   }

   /**
    * Set to 3 by connect and autoConnect and lowered by one on each reConnect.
    */
   private int mReconnectCount = 3;

   /**
    * Unlike connect, this runs connectExecute on the update loop and arms no new connect timeout.
    */
   public void reConnect()
   {
      mReconnectCount--;

      if (postNeeded()) {

         post(new Runnable() {
            public void run() {

               connectExecute();
            }
         });
      }
      else {

         connectExecute();
      }

   }

   private synchronized void connectExecute() {

      // execute itself decides whether to open a GATT connection. This switch only maps its result
      // to mDeviceState, so AlreadyConnected and AlreadyConnecting leave the state unchanged.
      ConnectResultState connectresult = mDeviceConnect.execute();
      switch (connectresult) {
         case AlreadyConnected:
            RNLog.d(TAG, "Already Connected");
            break;
         case AlreadyConnecting:
            RNLog.d(TAG, "Try Connecting");
            break;
         case TryConnectingSuccessful:
            mDeviceState = DeviceConnectState.Connecting;
            RNLog.d(TAG, "Start Connecting");
            break;
         case TryConnectFailed:
            // connectGatt returned null. The state becomes ConnectFailed, which lets the next
            // execute try again, and the manager hears of it through uhOh.
            mDeviceState = DeviceConnectState.ConnectFailed;
            RNLog.d(TAG, "Failed Connecting");
            mDeviceManager.uhOh(this, "connect error");
            break;
      }
   }

   /**
    * Two loops are used: the update loop carries GATT work and native-device calls, and the main
    * loop carries most app callbacks. Each caller runs the work directly when postNeeded is false
    * and posts it otherwise.
    */
   private boolean postNeeded() {

      return mDeviceManager.getUpdateLoop().postNeeded();
   }

   private void post(Runnable r) {

      mDeviceManager.getUpdateLoop().postIfNeeded(r);
   }

   private boolean postMainThreadNeeded() {

      return mDeviceManager.getMainUpdateLoop().postNeeded();
   }

   private void postMainThread(Runnable r) {

      // With no manager the runnable is dropped, not run.
      if (mDeviceManager != null) {

         mDeviceManager.getMainUpdateLoop().postIfNeeded(r);
      }
   }

   /**
    * Lets anonymous Runnable and TimerTask bodies pass this BleDevice, where a bare this would be
    * the inner object.
    */
   private BleDevice getSelfDevice() {

      return this;
   }

   /**
    * Cancels the pending connect timeout and the service watchdog first, so an explicit disconnect
    * is not later reported as "connect over time" and leaves no timer thread. Order inside: mark
    * Disconnect, turn off notifications, wait, close the GATT, and last remove this device from
    * the manager.
    */
   public void disconnect() {

      if (mConnectTimeoutRunnable != null) {

         mDeviceManager.getUpdateLoop().removeCallback(mConnectTimeoutRunnable);
      }

      if (mServiceTimer != null) {

         mServiceTimer.cancel();
      }

      // When posted, the steps below run later on the update loop, so mDeviceState can still read
      // the old value just after disconnect returns.
      if (postNeeded()) {

         post(new Runnable() {
            public void run() {

               try {
                  // Disconnect is set first so that later checks see it; the connect timeout only
                  // logs when it finds Disconnect.
                  mDeviceState = DeviceConnectState.Disconnect;
                  if (mNativeDevice != null) {
                     // Notifications are turned off while the GATT is still open, and the 300 ms
                     // sleep then blocks this thread before closeGatt.
                     mNativeDevice.disableNotifications();
                  }

                  //让通知关闭时间
                  try {
                     Thread.sleep(300);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  if (mDeviceConnect != null) {

                     mDeviceConnect.closeGatt(false);
                  }

                  // Runs last, after the GATT is closed. An Error thrown earlier ends the block
                  // through the empty catch, and this call is then skipped.
                  mDeviceManager.removeDevice(getSelfDevice());
               }
               catch (Error e)
               {

               }
            }

         });

      }
      else {

         // Same sequence as the posted branch, run on the calling thread.
         try
         {
            mDeviceState = DeviceConnectState.Disconnect;
            if (mNativeDevice != null) {
               mNativeDevice.disableNotifications();
            }
            //让通知关闭时间
            try {
               Thread.sleep(300);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            if (mDeviceConnect != null) {

               mDeviceConnect.closeGatt(false);
            }

            mDeviceManager.removeDevice(getSelfDevice());
         }
         catch (Error e)
         {

         }

      }
   }

   /**
    * Checks only the tracked state, not the Android stack's own connection state.
    */
   public boolean isNativelyConnected() {

      return mDeviceState == DeviceConnectState.Connected;
   }

   public boolean isNativelyConnecting() {

      return mDeviceState == DeviceConnectState.Connecting;
   }

   public boolean shouldUseAutoConnect() {

      return mShouldUseAutoConnect;
   }

   /**
    * App-facing events. The callback object is kept in mDeviceCallback and replaced by connect,
    * autoConnect and setDeviceCallback.
    */
   public interface BleDeviceCallback
   {
      void onConnect(BleDevice device);
      void onConnectError(BleDevice device, String errorStr);
      void onDisconnect(BleDevice device);
      void onGetServices(BleDevice device);
      void onBonded(BleDevice bleDevice);
   }

   /**
    * onConnect and onGetServices are called without a null check, so a callback must be set before
    * the connection reaches Connected.
    */
   BleDeviceCallback mDeviceCallback = null;


   /**
    * Handed to connectGatt by BleDeviceConnect.execute. Android invokes these methods on its own
    * thread, so each handler that does work forwards it to the update loop or the main loop.
    */
   public BluetoothGattCallback deviceGattCallback = new BluetoothGattCallback()
   {

      @Override
      public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
      {

         super.onConnectionStateChange(gatt, status, newState);

         // Every connection change is handled on the update loop, the same loop that runs
         // disconnect's posted teardown and the connect timeout.
         if (postNeeded()) {

            post(new Runnable() {
               public void run() {

                  onConnectionStateChange_mainThread(gatt, status, newState);
               }
            });
         }
         else {

            onConnectionStateChange_mainThread(gatt, status, newState);
         }

      }

      @Override
      public void onServicesDiscovered(final BluetoothGatt gatt, final int status)
      {

         super.onServicesDiscovered(gatt, status);

         Log.d(TAG, "找到服务:" + gatt.getDevice().getBondState());

         // A failed discovery is an error, as when the watchdog fires, not services found.
         if (status != BluetoothGatt.GATT_SUCCESS) {

            mDeviceManager.uhOh(getSelfDevice(), "get service error:" + status);
            return;
         }

         // Set before the timer is cancelled, so a watchdog firing at the same moment finds
         // discovery done.
         isDiscoveredService = true;

         if (mServiceTimer != null) {

            mServiceTimer.cancel();
            mServiceTimer.purge();
         }

         // The native device gets the services on the update loop and the app gets onGetServices
         // on the main loop; the code sets no order between the two loops.
         if (postNeeded()) {

            post(new Runnable() {
               public void run() {

                  mNativeDevice.onServicesDiscovered_mainThread(gatt, status);
               }
            });
         }
         else {

            mNativeDevice.onServicesDiscovered_mainThread(gatt, status);
         }

         if (postMainThreadNeeded()) {

            postMainThread(new Runnable() {
               public void run() {

                  mDeviceCallback.onGetServices(getSelfDevice());
               }
            });
         }
         else {

            mDeviceCallback.onGetServices(getSelfDevice());
         }

      }

      @Override
      public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status)
      {

         super.onCharacteristicRead(gatt, characteristic, status);

         // Only successful reads are forwarded, copied into a fresh characteristic as in
         // onCharacteristicChanged; a failed read produces no event.
         final byte[] value = characteristic.getValue();
         final UUID charUuid = characteristic.getUuid();
         if (status == BluetoothGatt.GATT_SUCCESS) {
            final BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(charUuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
            read.setValue(value);
            // Posted through postIfNeeded without checking postNeeded first.
            post(new Runnable() {
               public void run() {
                  mNativeDevice.receiveData(read);
               }
            });
         }
      }

      @Override
      public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
      {
         super.onCharacteristicWrite(gatt, characteristic, status);
      }

      @Override
      public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
      {

         super.onCharacteristicChanged(gatt, characteristic);

         // Copies UUID and value into a separate object (PROPERTY_READ, no
         // permissions). The posted runnable then works on this notification's bytes, not on the
         // shared characteristic the stack passes to later callbacks.
         final BluetoothGattCharacteristic tempCharacteristic = new BluetoothGattCharacteristic(characteristic.getUuid(), BluetoothGattCharacteristic.PROPERTY_READ, 0);
         tempCharacteristic.setValue(characteristic.getValue());

         if (postNeeded())
         {
            post(new Runnable() {
               public void run() {

                  mNativeDevice.receiveData(tempCharacteristic);
               }
            });
         }
         else
         {
            mNativeDevice.receiveData(tempCharacteristic);
         }

      }

      @Override
      public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

         super.onDescriptorRead(gatt, descriptor, status);
      }

      @Override
      public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

         // Only a successful descriptor write calls setIsGetWriteDescription with true; a failed
         // write calls nothing.
         if (status == BluetoothGatt.GATT_SUCCESS){

            mNativeDevice.setIsGetWriteDescription(gatt, true);
         }
      }

      @Override
      public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
      {
         super.onReliableWriteCompleted(gatt, status);
      }

      @Override
      public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status)
      {
         super.onReadRemoteRssi(gatt, rssi, status);
      }

   }; //gattCallback


   private void onConnectionStateChange_mainThread(BluetoothGatt gatt, int status, int newState) {

      RNLog.d(TAG, "bond status:" + getBluetoothDevice().getBondState() + " gattStatus:" + newState);

      //断开
      if (newState == BluetoothProfile.STATE_DISCONNECTED) {

         // Every STATE_DISCONNECTED tears the device down through disconnect, which also removes
         // it from the manager, before the app is told.
         disconnect();

         // A status of 133 is reported to the app as onConnectError with the text "133"; any other
         // status, including 0, gives onDisconnect.
         if (status == 133) {

            if (postMainThreadNeeded()) {

               final BleDevice device = this;
               postMainThread(new Runnable() {
                  public void run() {
                     if (mDeviceCallback != null) {
                        mDeviceCallback.onConnectError(device, "133");
                     }
                  }
               });
            } else {
               if (mDeviceCallback != null) {
                  mDeviceCallback.onConnectError(this, "133");
               }
            }
         }
         else {

            if (postMainThreadNeeded()) {

               final BleDevice device = this;
               postMainThread(new Runnable() {
                  public void run() {
                     if (mDeviceCallback != null) {
                        mDeviceCallback.onDisconnect(device);
                     }
                  }
               });
            } else {
               if (mDeviceCallback != null) {
                  mDeviceCallback.onDisconnect(this);
               }
            }

         }
      }
      else if (newState == BluetoothProfile.STATE_CONNECTING) {

         // Only updates the state; no callback fires for this transition.
         mDeviceState = DeviceConnectState.Connecting;
      }
      else if (newState == BluetoothProfile.STATE_CONNECTED) {

         // Cancels the 50 s timeout before switching to Connected, so it cannot report connect
         // over time after a successful link.
         if (mConnectTimeoutRunnable != null) {

            mDeviceManager.getUpdateLoop().removeCallback(mConnectTimeoutRunnable);
         }

         mDeviceState = DeviceConnectState.Connected;

         // Called directly on the update loop, not through postMainThread like the other app
         // callbacks.
         mDeviceCallback.onConnect(this);

         // Discovery starts 200 ms later on the update loop, passing the status from this
         // connection change so executeService can reject a failed one.
         mDeviceManager.getUpdateLoop().postDelay(new Runnable() {
            public void run() {

               executeService(gatt, status);
            }
         }, 200);

      }
   }

   private void executeService(BluetoothGatt gatt, int status) {

      // A non-success status from the connection change stops here: uhOh is raised and no
      // discovery or watchdog starts.
      if (status != BluetoothGatt.GATT_SUCCESS) {

         mDeviceManager.uhOh(this, "service status error:" + status);
         return;
      }

      // discoverServices returns false when the request cannot be started; the result of a started
      // request arrives later in onServicesDiscovered.
      boolean gettingServices = gatt.discoverServices();

      if (!gettingServices) {

         mDeviceManager.uhOh(this, "get service error");
      }
      else
      {
         // Cleared before the new watchdog is armed, so a success from an earlier discovery cannot
         // satisfy this one.
         isDiscoveredService = false;

         if (mServiceTimer != null) {

            mServiceTimer.cancel();
            mServiceTimer.purge();
         }

         // report an error if service discovery does not finish within 5 seconds
         mServiceTimer = new Timer();
         // The task runs on this Timer's own background thread, so its uhOh call comes from
         // neither loop.
         mServiceTimer.schedule(new TimerTask() {

            @Override
            public void run() {

               if (isDiscoveredService == false) {

                  mDeviceManager.uhOh(getSelfDevice(), "get service error");
               }

            }

         }, 5000);
      }
   }

   public void setDeviceCallback(BleDeviceCallback callback)
   {
      mDeviceCallback = callback;
   }

   /**
    * Pending 50 s timeout from the latest connect; connect, disconnect and STATE_CONNECTED remove
    * it from the update loop.
    */
   Runnable mConnectTimeoutRunnable = null;

   public void connect(BleDeviceCallback callback) {

      RNLog.d(TAG, "开始连接");

      // Replaces any earlier callback; the new one receives all later events, including those of
      // an attempt already in flight.
      mDeviceCallback = callback;
      mShouldUseAutoConnect = false;

      // A timeout still pending from an earlier call would report this attempt as failed.
      if (mConnectTimeoutRunnable != null) {

         mDeviceManager.getUpdateLoop().removeCallback(mConnectTimeoutRunnable);
      }

      if (mDeviceConnect == null) {

         mDeviceConnect = new BleDeviceConnect(mDeviceManager, this);
      }

      mReconnectCount = 3;

      // connect runs connectExecute on the main loop, while reConnect uses the update loop;
      // connectExecute locks this object, so the two paths do not run it at the same time.
      if (postMainThreadNeeded()) {

         postMainThread(new Runnable() {
            public void run() {
            connectExecute();
            }
         });
      } else {
         connectExecute();
      }


      // Armed on each connect. When it fires, Disconnect or Connected only log; any other state,
      // for example still Connecting after 50 s, raises uhOh with connect over time and posts
      // onConnectError to the main loop.
      mConnectTimeoutRunnable =  new Runnable() {
         @Override
         public void run() {
            if (mDeviceState == DeviceConnectState.Disconnect) {

               RNLog.d(TAG, "already disconnected");
            }
            else {

               RNLog.d(TAG, "check status:" + mDeviceState);
               if (mDeviceState == DeviceConnectState.Connected) {

                  RNLog.d(TAG, "already connected");
               }
               else {

                  mDeviceManager.uhOh(getSelfDevice(), "connect over time");

                  if (mDeviceCallback != null) {
                     postMainThread(new Runnable() {
                        @Override
                        public void run() {
                           mDeviceCallback.onConnectError(getSelfDevice(), "连接错误，请重新连接");
                        }
                     });
                  }

               }
            }
         }
      };

      // 50*1000 gives 50,000 ms, counted from this call, not from when connectExecute actually
      // runs on the main loop.
      mDeviceManager.getUpdateLoop().postDelay(mConnectTimeoutRunnable, 50*1000);

   }

   /**
    * Same as connect, but asks the system to connect whenever the device comes in range
    * (autoConnect), and arms no 50 s connect timeout.
    */
   public void autoConnect(BleDeviceCallback callback) {

      RNLog.d(TAG, "开始连接");

      mDeviceCallback = callback;
      mShouldUseAutoConnect = true;

      if (mDeviceConnect == null) {

         mDeviceConnect = new BleDeviceConnect(mDeviceManager, this);
      }

      mReconnectCount = 3;

      if (postMainThreadNeeded()) {

         postMainThread(new Runnable() {
            public void run() {
               connectExecute();
            }
         });
      } else {
         connectExecute();
      }
   }

   /**
    * Tells the app about the bond first, then starts service discovery with status GATT_SUCCESS
    * so the status check in executeService passes.
    */
   public void deviceBonded()
   {
      RNLog.d(TAG, "broadcast bond status:" + getBluetoothDevice().getBondState());
      RNLog.d(TAG, "status" + mDeviceState);

      if (postMainThreadNeeded()) {

         postMainThread(new Runnable() {
            public void run() {

               if (mDeviceCallback != null) {

                  mDeviceCallback.onBonded(getSelfDevice());
               }

            }
         });
      }
      else
      {
         if (mDeviceCallback != null) {

            mDeviceCallback.onBonded(getSelfDevice());
         }
      }

      // Paired with no GATT connection open (never connected, or already closed): nothing to discover.
      final BluetoothGatt gatt = mDeviceConnect == null ? null : mDeviceConnect.getGatt();
      if (gatt == null) {
         return;
      }

      if (postNeeded()) {

         post(new Runnable() {
            public void run() {
               executeService(gatt, BluetoothGatt.GATT_SUCCESS);
            }
         });
      }
      else {
         executeService(gatt, BluetoothGatt.GATT_SUCCESS);
      }
   }

   /**
    * Hex-encodes b[start] up to, but not including, b[len], so len works as an end index. With b =
    * {0x0A, (byte) 0xFF}, start 0 and len 2, the steps give "0A" then "FF", returning "0AFF";
    * start >= len returns an empty string.
    */
   public static String Bytes2HexString(byte[] b, int start, int len) {
      String ret = "";
      for (int i = start; i < len; i++) {
         // & 0xFF maps a negative byte into 0..255, so (byte) 0xFF gives "ff" rather than a
         // sign-extended value. Single digits get a leading zero, so 10 becomes "0a".
         String hex = Integer.toHexString(b[i] & 0xFF);
         if (hex.length() == 1) {
            hex = '0' + hex;
         }
         ret += hex.toUpperCase();
      }
      return ret;
   }


   public enum DeviceConnectState
   {
      Discovered,
      Connecting,
      Connected,
      Disconnect,
      ConnectFailed
   }

    /**
     * Outcome of BleDeviceConnect.execute, which connectExecute turns into a state change or a log
     * line.
     */
    public enum ConnectResultState
    {
        TryConnectingSuccessful,
        AlreadyConnecting,
        AlreadyConnected,
        TryConnectFailed
    }

   /**
    * Holds this object's lock, the same one connectExecute uses. disconnect may post its teardown
    * to the update loop while onDisconnect goes to the main loop, so the app can hear of the
    * disconnect before teardown finishes.
    */
   public synchronized void forceDisconnect() {

      disconnect();

      postMainThread(new Runnable() {
         @Override
         public void run() {
            if (mDeviceCallback != null) {
               mDeviceCallback.onDisconnect(getSelfDevice());
            }
         }
      });

   }

   public String getDeviceDisplayName()
   {
      // Falls back to a fixed default name when no native device was created.
      return mNativeDevice == null?"示例医疗设备":mNativeDevice.getDeviceDisplayName();
   }

}
