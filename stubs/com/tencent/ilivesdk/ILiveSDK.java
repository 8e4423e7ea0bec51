package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.TIMManager;

/** Stand-in for the iLive SDK's entry: its init sets up the IM client it is built on. */
public class ILiveSDK {
    private static final ILiveSDK instance = new ILiveSDK();

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int sdkAppId, int accountType) {
        TIMManager.getInstance().init(sdkAppId);
    }
}
