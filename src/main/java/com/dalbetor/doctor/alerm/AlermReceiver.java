/*
 * Handles an alarm broadcast that carries "key" and "showText" extras. It first plays the default
 * notification sound. If this app owns the top task, it shows a system-level alert dialog with the
 * text; otherwise it posts a notification that opens MainActivity. In both cases
 * RNAlermModule.sendEvent then hands the key to the JavaScript side. An exception at any step is
 * printed rather than thrown, and the remaining steps for that alarm are skipped.
 */
package com.dalbetor.doctor.alerm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;
import android.view.WindowManager;

import com.dalbetor.doctor.R;
import com.dalbetor.doctor.utils.YNLog;

import java.util.List;

public class AlermReceiver extends BroadcastReceiver
{
  private static final String TAG = "AlermReceiver";
  /**
   * Static, so the count is kept across receiver objects. The post-increment in showNotification
   * gives ids 0, 1, 2 and so on, so a new notification does not replace an earlier one.
   */
  private static int NOTIFICATION_ID = 0;

  public void onReceive(Context context, Intent intent) {
    Log.e(TAG, "onReceive: onReceive");
    YNLog.logE(TAG, "onStartCommand");
    try
    {
      // Both branches ring and forward the key. Only the way the text is shown differs: a dialog
      // over the running app, or a notification when the app is not in front.
      if (isAppOnForeground(context)) {
        YNLog.logE(TAG, "onStartCommand--isAppOnForeground--true");
        alermRing(context);
        String showText = intent.getStringExtra("showText");
        String key = intent.getStringExtra("key");
        YNLog.logE("gnn", "onStartCommand: " + key);
        showDialog("提示", showText, context);
        // sendEvent emits the info stored for this key and then drops the key from both module
        // maps, so a second delivery for the same key finds no stored info.
        RNAlermModule.sendEvent(key);
      }
      else {
        YNLog.logE(TAG, "onStartCommand--isAppOnForeground---false");
        alermRing(context);
        String showText = intent.getStringExtra("showText");
        showNotification(context, showText);
        String key = intent.getStringExtra("key");
        RNAlermModule.sendEvent(key);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showNotification(Context context, String showText) {
    Intent msgIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    msgIntent.addCategory("android.intent.category.LAUNCHER");
    // The launch intent is redirected to MainActivity explicitly, so the notification opens that
    // activity whatever the package's launcher entry is.
    ComponentName cn = new ComponentName(context.getPackageName(), "com.dalbetor.doctor.MainActivity");
    msgIntent.setComponent(cn);
    // Request code 0 with no flags, so every notification from here shares one PendingIntent that
    // resolves to the same intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, msgIntent, 0);
    NotificationManager nm = (NotificationManager)context.getSystemService("notification");
    Notification notify = new Notification.Builder(context)
      .setAutoCancel(true)
      .setTicker("蚂蚁医生有新消息")
      .setSmallIcon(R.mipmap.ic_launcher)
      .setContentTitle("蚂蚁医生有新的提醒")
      .setContentText(showText)
      .setDefaults(Notification.DEFAULT_ALL)
      .setContentIntent(pendingIntent)
      .build();

    nm.notify(NOTIFICATION_ID++, notify);
  }

  private boolean isAppOnForeground(Context context)
  {
    ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");

    // Only the top task is asked for. The app counts as in the foreground when that task's base
    // activity belongs to this package, compared case-insensitively. An empty list makes get(0)
    // throw, and onReceive catches that.
    List task = activityManager.getRunningTasks(1);
    return context.getPackageName().equalsIgnoreCase(((ActivityManager.RunningTaskInfo)task.get(0)).baseActivity.getPackageName());
  }

  private void alermRing(Context context)
  {
    MediaPlayer mp = new MediaPlayer();
    try
    {
      mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

      // prepare() blocks until the player is ready, so start() follows a prepared player. The player
      // is released when the sound ends, or at once on a failure, which is printed.
      mp.prepare();
      mp.setOnCompletionListener(MediaPlayer::release);
      mp.start();
    }
    catch (Exception e) {
      e.printStackTrace();
      mp.release();
    }
  }

  private void showDialog(String title, String message, Context context)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(title);

    builder.setMessage(message);

    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog dialog = builder.create();

    // A receiver has no activity window, so the dialog gets the system-alert window type to appear
    // over other apps. This needs the overlay permission.
    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    // Only the confirm button closes the dialog.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }
}
