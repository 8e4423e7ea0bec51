package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in for Xiaomi's push client: no Xiaomi push service can be reached here, so registering does nothing. */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
