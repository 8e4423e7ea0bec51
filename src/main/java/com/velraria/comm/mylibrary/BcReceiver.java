/*
 * Reacts to broadcasts whose action begins with "kphone.intent.action" and reads a sub-action from
 * the "action" extra. On "insertStrip" it launches a MAIN-action activity in a new task with extra
 * step 2, and any other sub-action is only logged.
 */
package com.velraria.comm.mylibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * the broadcast's receiver.
 */
public class BcReceiver extends BroadcastReceiver {
    private static final String TAG = "GLUC:BcReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().startsWith("kphone.intent.action")) {
            String action = intent.getStringExtra("action");
            Log.e(TAG, "" + action);
            boolean isSecure = intent.getBooleanExtra("secure", false);

            if ("insertStrip".equals(action)) {
                Log.e(TAG, "insert strip!");
                Intent mainIntent = new Intent("android.intent.action.MAIN");
                // The explicit class is set only when the "secure" extra is false or absent.
                // Otherwise the intent carries only the MAIN action.
                if (!isSecure)
                    mainIntent.setClassName(context.getPackageName(),
                            "com.dalbetor.doctor.MainActivity");
                mainIntent.putExtra("step", 2);
                // NEW_TASK is needed because startActivity is called from a receiver's context,
                // not from an activity.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);

                String temp = intent.getStringExtra("temp");
                if ("test".equals(temp)) {
                }
            } else {
                Log.e(TAG, "remove strip or sleep!");
            }

        }
    }

}
