/*
 * Connects to a classic Bluetooth device over an RFCOMM socket, reads its replies on a background
 * thread, and reports each decoded reading as a float through a callback. A connect call first
 * stops the manager's scan. btConnect then maps the address, prepares the adapter, creates the
 * socket and waits for it to connect before it starts RecvThread. RecvThread collects incoming
 * chunks until a fixed six-byte terminator chunk arrives, decodes four bytes of the collected
 * frame, and posts onResult to the manager's main loop. The socket, its streams and the receive
 * thread are shared by disconnect and by RecvThread's error path, and both tear them down under
 * mRxLock's write lock.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.velraria.comm.mylibrary.NativeDevice.InvsIdCard;
import com.velraria.comm.mylibrary.NativeDevice.InvsUid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.ArrayUtils;

public class BTBioHermesDevice extends BleDevice {
    public static final String msg = "invs.blt.readcard";
    protected static final int Suc_RecvContinue = 0;
    protected static final int Suc_RecvOk = 1;
    protected static final int Err_CheckHead = 2;
    protected static final int Err_CheckCrc = 3;
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private String TAG = "BT_CLASSIC_DEVICE";
    protected String mAddr1 = null;
    protected String mAddr = "";
    protected Timer mTimer = null;
    protected TimerTask mTimerTask = null;
    public Context mContext = null;
    protected int mResult = 0;
    protected int mPos = 0;
    protected int mDataLen = 0;
    protected byte[] mData = new byte[3000];
    public InvsIdCard mInvsIdCard = null;
    /**
     * Only the write lock is ever taken. It keeps socket teardown in disconnect, socket teardown
     * in the receive error path, and frame decoding from overlapping.
     */
    private ReentrantReadWriteLock mRxLock = new ReentrantReadWriteLock();
    protected int m_iRecvLen = 0;
    protected int mValue = 0;
    protected byte[] mParam = null;
    protected int mPosExt = 0;
    protected int mPackNum = 0;
    protected byte[] mDataExt = new byte[3000];
    protected byte[] mWlt = null;
    protected int mCmd = 0;
    private int mConnect = 0;
    private BluetoothAdapter mBltAdapter;
    private BluetoothSocket mSocket = null;
    private OutputStream os = null;
    private InputStream is = null;
    /**
     * Every use checks this for null, so events are silently dropped while no callback is set.
     */
    BTBioHermesDeviceCallback mClassicDeviceCallback = null;

    /***********构造函数********************/
    public BTBioHermesDevice(BluetoothAdapter adapter, BleDeviceManager manager, BluetoothDevice device) {
        this.mDeviceManager = manager;
        this.mMacAddress = device.getAddress();
        this.mBluetoothAdapter = adapter;
        this.mBluetoothDevice = device;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        // Stopping the scan here also covers connect(BleDeviceCallback), which obtains its device
        // through this getter.
        mDeviceManager.stopScan();

        return this.mBluetoothDevice;
    }

    //开始连接设备
    public void tryConnect() {
        // The whole connection runs on the calling thread, which can block for about 15 s while
        // connSock waits.
        mDeviceManager.stopScan();
        connect(mBluetoothDevice);
    }

    /**
     * Gets the device address
     *
     * @return Device address
     */
    public String getMacAddress() {

        return mMacAddress;
    }

    /** This class's own state (its mDeviceState hides BleDevice's). */
    @Override
    public DeviceConnectState getDeviceState() {
        return mDeviceState;
    }

    public void setDeviceCallback(BTBioHermesDeviceCallback callback) {
        mClassicDeviceCallback = callback;
    }

    private boolean postNeeded() {
        return mDeviceManager.getUpdateLoop().postNeeded();
    }

    private void post(Runnable runnable) {
        mDeviceManager.getUpdateLoop().postIfNeeded(runnable);
    }

    private boolean postMainThreadNeeded() {
        return mDeviceManager.getMainUpdateLoop().postNeeded();
    }

    private void postMainThread(Runnable runnable) {
        mDeviceManager.getMainUpdateLoop().postIfNeeded(runnable);
    }

    public void connect(BleDeviceCallback deviceCallback) {
        // The callback must be a BTBioHermesDeviceCallback, otherwise this cast throws
        // ClassCastException before any connection is tried.
        mClassicDeviceCallback = (BTBioHermesDeviceCallback) deviceCallback;
        connect(getBluetoothDevice());
    }

    public void connect(BluetoothDevice device) {
        // On success, onConnect runs synchronously on the calling thread. On failure, only the
        // manager hears of it through uhOh, and no callback event is sent.
        boolean isConnected = btConnect(device);
        if (isConnected) {
            mDeviceState = DeviceConnectState.Connected;
            if (mClassicDeviceCallback != null) mClassicDeviceCallback.onConnect(this);
        } else {
            mDeviceState = DeviceConnectState.ConnectFailed;
            mDeviceManager.uhOh(this, "connect error");
        }
    }

    private boolean btConnect(BluetoothDevice device) {
        boolean result = false;
        mWlt = null;
        String strAddr = device.getAddress();
        String connectAddress = "";

        // A null address or one that fails the adapter's format check skips every step, and
        // btConnect returns false.
        if (strAddr != null && strAddr != "" && BluetoothAdapter.checkBluetoothAddress(strAddr)) {
            // Example: "00:0E:0B:12:34:56" keeps its tail from index 8, ":12:34:56". The socket
            // then connects to "00:0E:0E:12:34:56", while mAddr1 keeps the scanned address.
            if (strAddr.indexOf("00:0E:0B") == 0) {
                mAddr1 = strAddr;//就相当是备份
                connectAddress = "00:0E:0E" + mAddr1.substring(8);
            } else {
                mAddr1 = null;
                connectAddress = strAddr;
            }
            mAddr = connectAddress;
            //初始化蓝牙的后台 比如打开蓝牙等
            if (initialize() && initSock(connectAddress) && connSock()) {
                mRecvThread = new RecvThread();
                mRecvThread.start();
                result = true;
            }
        }
        return result;
    }

    public void disconnect() {

        mWlt = null;

        // The receive thread ends on the read that the closed socket fails, without a second
        // disconnect.
        if (mRecvThread != null) mRecvThread.over();

        // Taking the write lock waits for any frame the receive thread is decoding. It also stops
        // the receive thread's error cleanup from closing the same socket at the same moment.
        mRxLock.writeLock().lock();

        if (mSocket != null) {

            try {

                if (os != null) os.close();
                if (is != null) is.close();
                mSocket.close();

            } catch (Exception e) {
            }

            os = null;
            is = null;
            mSocket = null;
        }

        mRxLock.writeLock().unlock();

        // The state change, the removal from the manager and onDisconnect all happen on the
        // calling thread, in that order.
        mBluetoothSocket = null;
        mDeviceState = DeviceConnectState.Disconnect;
        mDeviceManager.removeDevice(this);

        if (mClassicDeviceCallback != null)
            mClassicDeviceCallback.onDisconnect(this);
    }

    /**
     * BluetoothAdapter.enable() only starts switching the radio on, so this returns true even when
     * the adapter is still off.
     */
    public boolean initialize() {
        boolean result = false;//默认返回值
        //1.获取本地适配器
        this.mBltAdapter = BluetoothAdapter.getDefaultAdapter();
        //2.如果本地适配器获取失败，返回为false
        if (this.mBltAdapter == null)
            return result;
        //3.打开本地适配器
        if (!this.mBltAdapter.isEnabled())
            this.mBltAdapter.enable();
        result = true;
        return result;
    }

    private boolean initSock(String address) {
        boolean created = false;

        //取消搜索
        this.mBltAdapter.cancelDiscovery();
        // Discovery is cancelled first because a running scan slows down an RFCOMM connection
        // attempt.
        BluetoothDevice remoteDevice = mBltAdapter.getRemoteDevice(address);//这个是获取远程对象

        try {
            //包含服务端的UUID 创建一个RFCOMM通道的socket
            this.mSocket = remoteDevice.createInsecureRfcommSocketToServiceRecord(InvsUid.
                    MY_UUID);

            created = true;

        } catch (IOException e) {
            created = initSock1(remoteDevice);
        }
        return created;
    }

    private boolean initSock1(BluetoothDevice device) {

        boolean created = false;

        try {
            // Every reflection failure is swallowed, and the method returns false, leaving mSocket
            // unchanged.
            Method method = device.getClass().getMethod("createRfcommSocket", int.class);
            try {

                mSocket = (BluetoothSocket) method.invoke(device, new Object[]{Integer.valueOf(1)});
                created = true;

            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        } catch (NoSuchMethodException e) {
        }
        return created;
    }

    private boolean connSock() {


        boolean connected = false;
        // The flag is reset before the connecting thread starts, so a result left over from an
        // earlier attempt is never mistaken for this one.
        mConnect = 0;

        // connect() blocks, so it runs on its own thread while this thread polls mConnect (1 =
        // connected, -1 = failed, 0 = still connecting after the wait).
        new Thread() {
            public void run() {
                try {
                    mSocket.connect();//尝试连接
                    mConnect = 1;
                } catch (IOException e) {
                    mConnect = -1;
                }
            }
        }.start();

        //等待连接线程的结果，最多约15秒
        for (int i = 0; ; i++) {
            SystemClock.sleep(150L);
            if ((mConnect != 0) || (i >= 100))
                break;
        }
        // The streams are fetched only after a confirmed connection. RecvThread relies on is being
        // set before it reads.
        if (mConnect == 1) {
            try {
                os = mSocket.getOutputStream();
                is = mSocket.getInputStream();
                connected = true;
            } catch (IOException e) {
            }
        }

        return connected;
    }


    /**
     * byte转float 首先要byte转int
     * @param arr
     * @return
     */
    public static float getFloat(byte[] arr) {
        // The four bytes are read little-endian, arr[0] lowest. For example, 00 00 80 3F gives the
        // bits 0x3F800000, which is 1.0f. arr needs at least four bytes.
        int j = 0;
        j = j | ((arr[0] & 0xff) << 0);
        j = j | ((arr[1] & 0xff) << 8);
        j = j | ((arr[2] & 0xff) << 16);
        j = j | ((arr[3] & 0xff) << 24);

        System.out.println(j);
        return Float.intBitsToFloat(j);
    }

    public interface BTBioHermesDeviceCallback extends BleDeviceCallback {

        @Override
        void onConnect(BleDevice device);

        @Override
        void onDisconnect(BleDevice device);

        void onResult(BleDevice device, float result);

        void onError(BleDevice device, String Error);
    }


    /**
     * 将byte数据转成16进制的字符串，用于打印的
     * @param data
     * @param star
     * @param len
     * @return
     */
    public static String Bytes2HexString(byte[] data, int star, int len) {
        // len is used as an exclusive end index, not a count. For example, {0x0A, 0xFF} with star
        // 0 and len 2 gives "0A FF ", with a trailing space.
        String str = "";

        for (int i = star; i < len; i++) {
            String tmp = Integer.toHexString(data[i] & 0xFF);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            str += tmp.toUpperCase() + " ";
        }
        return str;
    }

    public static boolean isTransferFin(byte[] arr) {
        boolean result = false;
        // Only a chunk of exactly six bytes can match. If the terminator arrives joined to other
        // bytes in one read, it is not recognised.
        if (arr.length == 6) {
            int standC[] = new int[]{0x48, 0x42, 0x06, 0x00, 0x00, 0x90};

            for (int i = 0; i < 6; i++) {
                // Each byte is widened without its sign, so 0x90, which a Java byte holds as -112,
                // compares equal to the int 0x90.
                int temp = byteToInt(arr[i]);

                if (temp != standC[i])
                    break;
                // result becomes true only after all six bytes have matched. The first mismatch
                // breaks out, leaving it false.
                if (i == 5)
                    result = true;
            }
        }

        return result;
    }

    public static int byteToInt(byte b) {

        // Example: (byte) 0x90 is -112 as a signed byte and yields 144.
        return b & 0xFF;
    }

    public class BaseThread extends Thread {
        public boolean mOver = false;

        public boolean isOver() {

            // Thread.interrupted() tests, and also clears, the interrupt status of the thread that
            // calls it.
            return interrupted() || this.mOver;
        }

        public void over() {
            interrupted();
            this.mOver = true;
        }
    }

    RecvThread mRecvThread = null;//curThread
    private BluetoothDevice mBluetoothDevice;
    private BleDeviceManager mDeviceManager;
    private DeviceConnectState mDeviceState = DeviceConnectState.Discovered;
    private String mMacAddress;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mBluetoothSocket = null;

    public class RecvThread extends BTBioHermesDevice.BaseThread {

        int m_iBufLen = 4096;
        int mCount = 0;
        /**
         * Holds the chunks of the frame in progress. It is replaced, not cleared, when a
         * terminator arrives.
         */
        byte[] mDeviceData = new byte[0];

        public void run() {
            // Each pass blocks in one read, so the loop notices over() only after a read returns
            // or fails.
            while (true) {
                if (isOver())
                    return;
                else

                    recvData();
            }
        }

        public void recvData() {


            Log.i(TAG, "读取数据!!!!!");

            try {
                // A read returns at most 100 bytes. A return of -1 at end of stream makes
                // copyOfRange throw, which takes the error path below.
                byte[] recvData = new byte[100];

                int iRecvLen = is.read(recvData);

                recvData = Arrays.copyOfRange(recvData, 0, iRecvLen);

                Log.i(TAG, "received data:" + Bytes2HexString(recvData, 0, recvData.length));

                //判断数据是否接收完成,每次接收数据后都保存到数据缓冲区里
                if (isTransferFin(recvData)) {
                    Log.i(TAG, "接收完成,读取数据:" + iRecvLen + Bytes2HexString(mDeviceData, 0, mDeviceData.length));
                    // The frame is copied and the buffer reset before decoding, so the next chunks
                    // start a fresh frame.
                    final byte[] cloneData = ArrayUtils.clone(mDeviceData);
                    //清空
                    mDeviceData = new byte[0];
                    //数据写锁
                    mRxLock.writeLock().lock();

                    // Frames of 40 bytes or fewer are dropped without a callback. Longer ones have
                    // bytes 34 to 37 decoded as the reading.
                    if (cloneData.length > 40) {
                        final byte[] myData = Arrays.copyOfRange(cloneData, 34, 38);

                        final float result = getFloat(myData);

                        Log.i(TAG, Bytes2HexString(myData, 0, myData.length));

                        Log.i(TAG, "float: " + result);
                        //在主线程中回调结果
                        postMainThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mClassicDeviceCallback != null)
                                    mClassicDeviceCallback.onResult(BTBioHermesDevice.this, result);
                            }
                        });

                    }

                    //数据释放锁
                    mRxLock.writeLock().unlock();
                } else {

                    mDeviceData = ArrayUtils.addAll(mDeviceData, recvData);
                }

            } catch (Exception e) {
                Log.e(TAG, "error" + e);
                // Any read or parse error closes the socket, drops the streams and socket
                // references, stops the loop and, unless a disconnect is under way already,
                // disconnects the device.
                mRxLock.writeLock().lock();

                mResult = -1;
                mRecvThread = null;
                try {
                    if (mSocket != null) mSocket.close();
                } catch (IOException closeError) {
                }
                os = null;
                is = null;
                mSocket = null;
                mRxLock.writeLock().unlock();
                // When disconnect has already called over(), no second disconnect is posted.
                // Otherwise the manager's update loop runs one.
                if (!isOver()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            disconnect();
                        }
                    });
                }
                // Setting the flag makes run() return on its next check, so this thread never
                // reads from the socket it just closed.
                over();
            }

        }
    }


}
