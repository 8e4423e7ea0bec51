/*
 * Wraps debug and info logging behind one static switch, on by default, which showLog flips for
 * every caller at once.
 */
package com.velraria.comm.mylibrary;

import android.util.Log;

/**
 * The device library's log: android.util.Log behind one on/off switch (BleDeviceManager.showLog).
 */
public class RNLog {
    private static boolean sShow = true;

    public static void showLog(boolean show) {
        sShow = show;
    }

    public static void d(String tag, String msg) {
        if (sShow) {
            // String.valueOf turns a null message into "null", so logging never gets a null text.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sShow) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
