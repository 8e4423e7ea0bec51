package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.TIMManager;
import com.tencent.ilivesdk.adapter.ContextEngine;

/** Stand-in for the iLive SDK's entry: its init sets up the IM client it is built on. */
public class ILiveSDK {
    private static final ILiveSDK instance = new ILiveSDK();
    private final ContextEngine contextEngine = new ContextEngine();

    public static ILiveSDK getInstance() {
        return instance;
    }

    /**
     * Unlike the SDK, which keeps the context and accountType, this stub ignores both; only the
     * app id reaches the IM client.
     */
    public void initSdk(Context context, int sdkAppId, int accountType) {
        TIMManager.getInstance().init(sdkAppId);
    }

    public ContextEngine getContextEngine() {
        return contextEngine;
    }
}
