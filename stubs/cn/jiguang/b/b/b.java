package cn.jiguang.b.b;

import android.app.Service;

/**
 * Stand-in for a JPush internal that PushService calls with itself on bind, create and start
 * (obfuscated name as written). JPush's core is not here: it does nothing.
 */
public final class b {

    public static void a(Service service) {
    }
}
