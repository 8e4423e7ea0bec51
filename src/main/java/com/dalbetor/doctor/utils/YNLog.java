/*
 * Forwards to android.util.Log with the caller's tag; String.valueOf turns a null message into the
 * text "null".
 */
package com.dalbetor.doctor.utils;

import android.util.Log;

/**
 * The app's log helper: a thin wrapper over android.util.Log.
 */
public class YNLog {
    public static String TAG = "YNLog";

    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logV(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
