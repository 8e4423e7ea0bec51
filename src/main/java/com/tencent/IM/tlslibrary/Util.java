/*
 * Small UI helpers for the TLS flows that show short toasts.
 */
package com.tencent.IM.tlslibrary;

import android.content.Context;
import android.widget.Toast;

import tencent.tls.platform.TLSErrInfo;

public class Util {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the TLS error's message. */
    public static void notOK(Context context, TLSErrInfo errInfo) {
        // Only the Msg field is shown; the other error fields are not.
        showToast(context, errInfo.Msg);
    }
}
