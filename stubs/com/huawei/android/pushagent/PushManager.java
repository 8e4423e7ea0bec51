package com.huawei.android.pushagent;

import android.content.Context;

/** Stand-in for Huawei's push agent: no Huawei push service can be reached here, so asking for a token does nothing. */
public class PushManager {
    public static void requestToken(Context context) {
    }
}
