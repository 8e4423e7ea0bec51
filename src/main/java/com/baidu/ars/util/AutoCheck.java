/*
 * Collects missing-permission lines in one StringBuilder; each check replaces the previous result
 * before the handler is told.
 */
package com.baidu.ars.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Map;

/**
 * Checks the permissions a recognition needs and posts itself (what 100) to the handler; obtainErrorMessage()
 * tells what is missing.
 */
public class AutoCheck {
    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    private final StringBuilder errors = new StringBuilder();

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void checkAsr(Map<String, Object> params) {
        // Clearing and refilling happen under the lock so two concurrent checks don't interleave
        // their lines; the message is sent after the lock is released.
        synchronized (this) {
            errors.setLength(0);
            checkPermission(Manifest.permission.RECORD_AUDIO);
            // With offline enabled, INTERNET is not checked.
            if (!enableOffline) {
                checkPermission(Manifest.permission.INTERNET);
            }
        }
        handler.obtainMessage(100, this).sendToTarget();
    }

    private void checkPermission(String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            errors.append("missing permission ").append(permission).append('\n');
        }
    }

    public String obtainErrorMessage() {
        // Example: RECORD_AUDIO denied and INTERNET granted gives "missing permission
        // android.permission.RECORD_AUDIO" plus a newline; nothing missing gives "ok".
        return errors.length() == 0 ? "ok" : errors.toString();
    }
}
