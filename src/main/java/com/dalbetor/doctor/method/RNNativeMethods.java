/*
 * Exposes device operations to React Native JavaScript under the module name RNNativeMethods.
 * Bluetooth switching and status, a screen-on wake lock, APK download, file logging, AES
 * decryption and process exit are each a @ReactMethod, and a Promise carries the value back where
 * one is returned. The wake lock is made once in the constructor and shared by every setScreenOn
 * call. Bluetooth switching and decryption run off the calling thread.
 */
package com.dalbetor.doctor.method;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalbetor.doctor.downApk.DownAPKActivity;
import com.dalbetor.doctor.utils.AESUtils;
import com.dalbetor.doctor.utils.MyFileLog;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNNativeMethods extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactApplicationContext;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    public RNNativeMethods(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;


        //获取电源管理器对象
        powerManager = (PowerManager) this.getReactApplicationContext().getSystemService(reactApplicationContext.POWER_SERVICE);

        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // Non-counting, so the first release after any number of acquires lets the screen dim;
        // this lock is separate from the one DownAPKActivity holds.
        wakeLock.setReferenceCounted(false);

    }

    @Override
    public String getName() {
        // JavaScript finds the module by this exact string.
        return "RNNativeMethods";
    }

    /**
     * 用于控制是否开启蓝牙
     *
     * @param state
     */
    @ReactMethod
    public void setBluetooth(final Boolean state) {
        // A new thread is started on each call, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                // 设备不支持蓝牙
                if (bt == null) {
                    return;
                }
                int nState = bt.getState();    // 取得当前的状态
                // Only stable states act: during STATE_TURNING_ON or STATE_TURNING_OFF nothing
                // changes, e.g. state true while the adapter is turning on does nothing.
                if (nState == BluetoothAdapter.STATE_OFF && state) {    // 蓝牙已关闭
                    bt.enable();    // 打开蓝牙
                } else if (nState == BluetoothAdapter.STATE_ON && !state) {
                    bt.disable();   // 关闭蓝牙
                }
            }
        }).start();
    }

    /**
     * 获取蓝牙状态
     * @param promise
     */
    @ReactMethod
    public void getBTStatus(Promise promise) {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Resolves false both when the device has no adapter and for every state but STATE_ON,
        // turning on included.
        if (null != bt && bt.getState() == BluetoothAdapter.STATE_ON) {
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    /**
     * 设置屏幕是否常亮
     *
     * @param on
     */
    @ReactMethod
    public void setScreenOn(Boolean on) {
        Log.d("gnn","setScreenOn: --");
        if (on) {
            Log.d("gnn","setScreenOn: acquire");
            //设置屏幕常亮
            if (wakeLock != null) wakeLock.acquire();
        } else {
            Log.d("gnn","setScreenOn: release");
            //设置取消屏幕常亮
            if (wakeLock != null) wakeLock.release();
        }
    }

    /**
     * 下载Apk
     *
     * @param apk_url
     */
    @ReactMethod
    public void downloadApk(String apk_url) {
        Log.d("gnn","setScreenOn: --" + apk_url);
        Intent intent = new Intent(reactApplicationContext, DownAPKActivity.class);
        intent.putExtra("apk_url",apk_url);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactApplicationContext.startActivity(intent);
    }

    private void getSystemService(String powerService) {

    }

    @ReactMethod
    public void logToFile(boolean on, String tag, String msg) {
        // The switch is static, so it stays set after this call.
        MyFileLog.MYLOG_SWITCH = on;
        MyFileLog.d(tag, msg);
    }

    @ReactMethod
    public void finishApp(){
        // Ends the whole process at once, JavaScript runtime included.
        System.exit(0);
    }

    @ReactMethod
    public void gewindowSize() {

        Resources resources = reactApplicationContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
    }

    private class People {
        private String name = "gnn";
    }

    @ReactMethod
    public void decryptAES(final String key, final String iv, final String content, final Promise promise) {
        // Runs on the ThreadPoolManager pool; JavaScript passes key, iv, content, while AESUtils
        // takes content, key, iv.
        ThreadPoolManager.getInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                try {
                    promise.resolve(AESUtils.decryptAES(content,key,iv));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception rejects with code "Err", so the promise always settles.
                    promise.reject("Err");
                }

            }
        });
    }
}
