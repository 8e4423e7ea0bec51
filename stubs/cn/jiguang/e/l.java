package cn.jiguang.e;

import android.content.Context;

/**
 * Stand-in for a JPush internal that PushService calls with the application context and 0 in
 * onCreate (obfuscated name as written). JPush's core is not here: it does nothing.
 */
public final class l {

    public static void a(Context context, long value) {
    }
}
