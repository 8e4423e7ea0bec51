package cn.jiguang.c;

import android.util.Log;

/**
 * Stand-in for JPush's internal logger (obfuscated names as PushService writes them): each call
 * writes the message under the tag to the Android log. PushService uses g and h for failures.
 */
public final class d {

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void c(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.d(tag, message);
    }

    public static void g(String tag, String message) {
        Log.w(tag, message);
    }

    public static void h(String tag, String message) {
        Log.w(tag, message);
    }

    public static void i(String tag, String message) {
        Log.d(tag, message);
    }
}
