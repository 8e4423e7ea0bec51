package com.tencent.open.utils;

import android.content.Context;

/** Stand-in for the Tencent open SDK's process-wide context holder. */
public class Global {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }
}
