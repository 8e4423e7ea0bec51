package com.dalbetor.doctor;

import android.app.Application;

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
import com.tencent.IM.tlslibrary.TlsBusiness;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.open.utils.Global;

import org.xutils.x;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private DigitalDialogInput digitalDialogInput;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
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
        SoLoader.init(this, false);
        MyFileLog.init(this);
        x.Ext.init(this);
        Global.setContext(this);
        ILiveSDK.getInstance().initSdk(this, Constants.SDK_APPID, Constants.ACCOUNT_TYPE);
        TlsBusiness.init();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void setDigitalDialogInput(DigitalDialogInput digitalDialogInput) {
        this.digitalDialogInput = digitalDialogInput;
    }

    public DigitalDialogInput getDigitalDialogInput() {
        return digitalDialogInput;
    }
}
