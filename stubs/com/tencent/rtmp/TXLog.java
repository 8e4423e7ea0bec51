package com.tencent.rtmp;

import android.util.Log;

/**
 * Stand-in for the TXLive SDK's logger, with the members the rtmp files call: each writes the
 * message under the tag to the Android log.
 */
public final class TXLog {

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
