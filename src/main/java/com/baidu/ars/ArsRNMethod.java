/*
 * Exposes Baidu speech wake-up and recognition to React Native through @ReactMethod calls.
 * initRecog builds a wake-up engine whose success callback calls showDialog, plus a recognizer
 * whose events go through a chain listener. showDialog puts the recognizer, listener and
 * parameters into a DigitalDialogInput stored on MainApplication and starts BaiduASRDigitalDialog.
 * The wake-up engine is static and shared by every instance, while the recognizer belongs to one
 * instance. The wake-up and recognizer start calls do nothing until an init method has created
 * their engine, and each release method sets its engine back to null.
 */
package com.baidu.ars;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.ars.control.MyRecognizer;
import com.baidu.ars.control.MyWakeup;
import com.baidu.ars.recognization.ChainRecogListener;
import com.baidu.ars.recognization.CommonRecogParams;
import com.baidu.ars.recognization.IStatus;
import com.baidu.ars.recognization.MessageStatusRecogListener;
import com.baidu.ars.recognization.StatusRecogListener;
import com.baidu.ars.recognization.offline.OfflineRecogParams;
import com.baidu.ars.ui.BaiduASRDigitalDialog;
import com.baidu.ars.ui.DigitalDialogInput;
import com.baidu.ars.util.AutoCheck;
import com.baidu.ars.wakeup.IWakeupListener;
import com.baidu.ars.wakeup.RecogWakeupListener;
import com.baidu.ars.wakeup.WakeUpResult;
import com.baidu.ars.wakeup.WakeupCallback;
import com.dalbetor.doctor.MainApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.IM.rnMethod.EmitterCenter;

import java.util.HashMap;
import java.util.Map;

public class ArsRNMethod extends ReactContextBaseJavaModule implements IStatus {
    /**
     * Static, so wakeupStart and wakeupStop can reach it without an instance, and one module's
     * init replaces the engine for all.
     */
    protected static MyWakeup myWakeup;
    protected MyRecognizer myRecognizer;
    protected int status;
    /**
     * When true, both init methods load the offline engine, and recogStart passes the flag to
     * AutoCheck.
     */
    protected boolean enableOffline = true;
    protected CommonRecogParams apiParams;
    private ChainRecogListener chainListener;
    private DigitalDialogInput input;
    private ReactContext mContext;
    
    public ArsRNMethod(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        EmitterCenter.setReactContext(reactContext);
    }
    
    @Override
    public String getName() {
        return "";
    }
    
    @ReactMethod
    public void init() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        // The stored "infile" entry is removed before the engines are rebuilt, so recognition does
        // not start with an input file left over from an earlier session.
        preferences.edit().remove("infile").commit();
        this.initRecog();
    }
    
    protected void initRecog() {
        // Both engines are released first, so calling init twice does not leave an old engine
        // running alongside the new one.
        this.wakeupRelease();
        this.recogRelease();
        WakeupCallback wakeupCallback = new WakeupCallback() {
            @Override
            public void onSuccess(String word, WakeUpResult result) {
                ArsRNMethod.this.showDialog();
            }
        };
        IWakeupListener wakeupListener = new RecogWakeupListener(wakeupCallback);
        myWakeup = new MyWakeup(this.mContext, wakeupListener);
        chainListener = new ChainRecogListener();
        MessageStatusRecogListener statusListener = new MessageStatusRecogListener();
        // The status listener is added to the chain, and the same chainListener is passed on to
        // showDialog's DigitalDialogInput.
        chainListener.addListener(statusListener);
        myRecognizer = new MyRecognizer(this.mContext, chainListener);
        apiParams = this.getApiParams();
        status = STATUS_NONE;
        if (this.enableOffline) {
            myRecognizer.loadOfflineEngine(OfflineRecogParams.fetchOfflineParams());
        }
        
    }
    
    @ReactMethod
    public void initRecogOnline() {
        // Only the recognizer is rebuilt here; the wake-up engine and chainListener keep whatever
        // earlier init created.
        this.recogRelease();
        StatusRecogListener statusListener = new MessageStatusRecogListener();
        myRecognizer = new MyRecognizer(this.mContext, statusListener);
        apiParams = this.getApiParams();
        status = STATUS_NONE;
        if (this.enableOffline) {
            myRecognizer.loadOfflineEngine(OfflineRecogParams.fetchOfflineParams());
        }
        
    }
    
    @ReactMethod
    public static void wakeupStart() {
        if (myWakeup != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("", "assets:///WakeUp.bin");
            myWakeup.start(params);
        }
    }
    
    protected void showDialog() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        SharedPreferences.Editor editor = preferences.edit();
        // The preference is committed before fetch reads the same preferences, so the returned
        // params are built after the new value is saved.
        editor.putBoolean("_tips_sound", true);
        editor.commit();
        Map<String, Object> params = apiParams.fetch(preferences);
        input = new DigitalDialogInput(myRecognizer, chainListener, params);
        Intent intent = new Intent(this.mContext, BaiduASRDigitalDialog.class);
        ((MainApplication) this.mContext.getApplicationContext()).setDigitalDialogInput(input);
        // The context here is the React application context, not an Activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start the dialog.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mContext.startActivity(intent);
    }
    
    @ReactMethod
    public static void wakeupStop() {
        if (myWakeup != null) {
            myWakeup.stop();
        }
    }
    
    @ReactMethod
    protected void wakeupRelease() {
        if (myWakeup != null) {
            myWakeup.release();
            // Releasing wake-up also releases and clears the recognizer, but only when a wake-up
            // engine exists.
            if (myRecognizer != null) {
                myRecognizer.release();
                myRecognizer = null;
            }
            myWakeup = null;
        }
    }
    
    @ReactMethod
    protected void recogStart() {
        if (myRecognizer != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
            Map<String, Object> params = apiParams.fetch(preferences);
            // Handler() with no arguments is tied to the Looper of the calling thread, so
            // handleMessage runs there. Only messages with what == 100 are handled: the error text
            // is read while holding a lock on the AutoCheck object and logged.
            AutoCheck autoCheckTask = new AutoCheck(this.mContext, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 100) {
                        AutoCheck autoCheck = (AutoCheck) msg.obj;
                        synchronized (autoCheck) {
                            String message = autoCheck.obtainErrorMessage();
                            Log.w("AutoCheckMessage", message);
                        }
                    }
                }
            }, this.enableOffline);
            // The check is started with the same params map that is passed to start right after.
            autoCheckTask.checkAsr(params);
            myRecognizer.start(params);
        }
    }
    
    @ReactMethod
    public void recogRelease() {
        if (myRecognizer != null) {
            myRecognizer.release();
            myRecognizer = null;
        }
    }
    
    @ReactMethod
    public void recogStop() {
        if (myRecognizer != null) {
            myRecognizer.stop();
        }
    }
    
    @ReactMethod
    public void recogCancel() {
        if (myRecognizer != null) {
            myRecognizer.cancel();
        }
    }
    
    protected CommonRecogParams getApiParams() {
        // Every call builds a new OfflineRecogParams object; both init methods call this, and a
        // subclass can override it to supply other parameters.
        return new OfflineRecogParams(this.mContext);
    }
}
