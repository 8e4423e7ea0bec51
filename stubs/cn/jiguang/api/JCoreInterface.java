package cn.jiguang.api;

import android.content.Context;

/**
 * Stand-in for JPush's JCore entry point, with the one member PushService calls. The core and its
 * servers are not here: init succeeds whenever it is given a context.
 */
public final class JCoreInterface {

    public static boolean init(Context context, boolean flag) {
        return context != null;
    }
}
