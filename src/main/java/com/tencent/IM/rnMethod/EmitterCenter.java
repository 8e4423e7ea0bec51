/*
 * Holds the event names native code sends to React Native JavaScript, plus one static ReactContext
 * used to send them. YNNativeIMMethod's constructor stores the context through setReactContext.
 * emit then pushes a named event and its payload through RCTDeviceEventEmitter. JS listeners must
 * subscribe with exactly these string values, so renaming a constant also changes the event JS
 * receives.
 */
package com.tencent.IM.rnMethod;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class EmitterCenter {
    // FD 被加系统消息
    public final static String observeFriend = "observeFriend";
    // IM 登陆成功
    public final static String observeTimLogin = "observeTimLogin";

    public final static String observeBdocrResult = "observeBdocrResult";

    public final static String observeArcResult = "observeArcResult";
    // IM  最近的异步消息
    public final static String observeRecentContact = "observeRecentContact";
    //更新自身用户信息回调
    public final static String didGetLoginUserProfile = "didGetLoginUserProfile";

    //视频发起音视频通话
    public final static String videoCall = "videoCall";

    //视频接收点击接收按钮后进入主动和被动执行逻辑
    public final static String receiveVideoCall = "receiveVideoCall";

    //视频发起通话取消后调用
    public final static String CancelVideo = "CancelVideo";

    //视频添加视频画面成功
    public final static String AddVideoRoom = "AddVideoRoom";

    //从前台到后台
    public final static String ForegroundToBack = "ForegroundToBack";

    //退出房间
    public static final String quitRoom = "quitRoom";

    //通话结束时
    public final static String FinishVideo = "FinishVideo";

    //拒接时
    public final static String RejectVideo = "RejectVideo";

    //占线
    public final static String BusylVideo = "BusylVideo";

    //挂断
    public final static String HungupVideo = "HungupVideo";

    //接听超时
    public final static String VideoTimout = "VideoTimout";

    //添加画面
    public final static String addVideo = "addVideo";

    /**
     * Shared by the whole process; each setReactContext call replaces it, so emit always uses the
     * most recently stored context.
     */
    private static ReactContext mReactContext ;

    private static String TAG = "EmitterCenter";

    public static void setReactContext(ReactContext reactContext){
        mReactContext = reactContext;
    }
    public static ReactContext getReactContext(){
        return mReactContext;
    }

    /**
     * Requires setReactContext to have run first: with no stored context getReactContext returns
     * null and this call throws NullPointerException. The payload is passed on as given, so it
     * must be a type the bridge can carry, such as a WritableMap or a String.
     */
    public static void emit(String eventName,Object mWritableMap){
        getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, mWritableMap);
    }
}
