package cn.jiguang.e;

import android.content.Context;

/**
 * Stand-in for a JPush internal that PushService calls with the application context in onCreate
 * (obfuscated name as written). JPush's core is not here: it does nothing.
 */
public final class a_2 {

    public static void l(Context context) {
    }
}
