/*
 * Forwards events to the JavaScript side as RCTDeviceEventEmitter device events. Both
 * sendCustomEvent overloads, one for a map payload and one for an array payload, go through a
 * single private emit that uses the stored React context.
 */
package com.velraria.comm.mylibrary;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends the device library's events to JS as device events (RCTDeviceEventEmitter).
 */
public class KOJNativeEventManager {
    private final ReactApplicationContext mReactContext;

    public KOJNativeEventManager(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    public void sendCustomEvent(String eventName, WritableMap params) {
        emit(eventName, params);
    }

    public void sendCustomEvent(String eventName, WritableArray params) {
        emit(eventName, params);
    }

    /**
     * Object lets both payload types share one path. The emitter JS module is looked up on every
     * call rather than kept.
     */
    private void emit(String eventName, Object params) {
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
