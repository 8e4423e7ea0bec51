package com.dalbetor.doctor;

import com.baidu.ars.ArsRNMethod;
import com.dalbetor.doctor.alerm.RNAlermModule;
import com.dalbetor.doctor.method.RNNativeMethods;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velraria.comm.mylibrary.RNMethodModule;
import com.velraria.comm.mylibrary.RNRocheModule;
import com.tencent.IM.rnMethod.YNNativeIMMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own React package: it creates every native module of the app.
 */
public class YNReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNAlermModule(reactContext));
        modules.add(new RNNativeMethods(reactContext));
        modules.add(new ArsRNMethod(reactContext));
        modules.add(new RNMethodModule(reactContext));
        modules.add(new RNRocheModule(reactContext));
        modules.add(new YNNativeIMMethod(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
