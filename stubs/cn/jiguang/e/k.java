package cn.jiguang.e;

import android.util.Log;

/**
 * Stand-in for JPush's internal helper that PushService creates at the start of onCreate and calls
 * at its end (obfuscated name as written): a writes the message under the tag to the Android log.
 */
public final class k {

    public void a(String tag, String message) {
        Log.d(tag, message);
    }
}
