/*
 * Starts the app's libraries once per process in onCreate and serves the React Native host, which
 * loads the JS entry and the app's native modules. It watches activity starts and stops so it can
 * broadcast, to this package only, when the app leaves the foreground. It also holds the
 * DigitalDialogInput that BaiduASRDigitalDialog reads, so that value lasts as long as the process.
 */
package com.dalbetor.doctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.ars.ui.DigitalDialogInput;
import com.dalbetor.doctor.utils.MyFileLog;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telnotra.Constants;
import com.tencent.IM.rnMethod.EmitterCenter;
import com.tencent.IM.tlslibrary.TlsBusiness;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.open.utils.Global;

import org.xutils.x;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Null until setDigitalDialogInput is called.
     */
    private DigitalDialogInput digitalDialogInput;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // false turns off React Native's developer support, such as the dev menu and loading
            // JS from the packager.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainReactPackage supplies React Native's built-in modules; YNReactPackage adds the
            // app's own.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new YNReactPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader loads React Native's native libraries and must be initialised before React
        // starts.
        SoLoader.init(this, false);
        // Until this runs, MyFileLog.d drops every line.
        MyFileLog.init(this);
        x.Ext.init(this);
        Global.setContext(this);
        ILiveSDK.getInstance().initSdk(this, Constants.SDK_APPID, Constants.ACCOUNT_TYPE);
        TlsBusiness.init();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Counts activities started and not yet stopped. Example: A starts (1), B starts (2),
            // A stops (1), Home stops B (0), and the broadcast goes out.
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The app went to the background (Home, another app): the call screens shrink the call.
                if (--started == 0 && !activity.isFinishing() && !activity.isChangingConfigurations()) {
                    // A last activity that is finishing (backing out of the app) or being
                    // recreated for a configuration change such as rotation sends nothing.
                    // setPackage keeps the broadcast to this app's receivers.
                    sendBroadcast(new Intent(EmitterCenter.ForegroundToBack).setPackage(getPackageName()));
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    public void setDigitalDialogInput(DigitalDialogInput digitalDialogInput) {
        this.digitalDialogInput = digitalDialogInput;
    }

    public DigitalDialogInput getDigitalDialogInput() {
        return digitalDialogInput;
    }
}
