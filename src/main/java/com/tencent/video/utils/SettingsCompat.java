/*
 * Checks and requests the overlay permission across Android versions. Below API 23 (M), the code
 * treats the permission as always held and never opens the settings screen.
 */
package com.tencent.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** The overlay ("draw over other apps") permission that the floating call window needs. */
public class SettingsCompat {

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * An app cannot grant itself the overlay permission: this only tells whether it already stands
     * as asked, and the user changes it on the screen manageDrawOverlays opens.
     */
    public static boolean setDrawOverlays(Context context, boolean allow) {
        // For example, allow=false while overlays are permitted gives false; on a pre-M device,
        // allow=true always gives true.
        return canDrawOverlays(context) == allow;
    }

    /** Opens the system screen where the user allows this app to draw over other apps. */
    public static void manageDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The package URI opens the page for this app rather than the list of all apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
