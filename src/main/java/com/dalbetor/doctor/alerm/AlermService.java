/*
 * Does the same alarm handling as a started service. RNAlermModule.addNewAlerm schedules a
 * PendingIntent for this service, and each firing delivers an intent with the alarm's "key" and
 * "showText" extras to onStartCommand. The service plays the default notification sound. It then
 * shows a system alert dialog when this app owns the top task, and otherwise a notification that
 * opens MainActivity. Finally it calls RNAlermModule.sendEvent, so the JavaScript side receives
 * the alarm's stored info and the module forgets the key. Exceptions are printed and swallowed,
 * and the start is stopped in either case.
 */
package com.dalbetor.doctor.alerm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.dalbetor.doctor.R;
import com.dalbetor.doctor.utils.YNLog;

import java.util.List;

public class AlermService extends Service
{
  /**
   * The service stops after each alarm, so the counter is static: each notification gets its own id
   * and earlier ones stay visible. It restarts at 0 when the process restarts.
   */
  private static int NOTIFICATION_ID = 0;
  static final String TAG = "gnn";
  RNAlermModule rnAlermModule;

  public void onCreate()
  {
    super.onCreate();
  }

  /**
   * Returning null means no client can bind. The service runs only through starts such as the
   * alarm's PendingIntent.
   */
  @Nullable
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    YNLog.logE(TAG, "onStartCommand");
    try
    {
      // The foreground check picks how the text is shown, a dialog or a notification. Both paths
      // ring first and forward the key last.
      if (isAppOnForeground()) {
        YNLog.logE(TAG, "onStartCommand--isAppOnForeground--true");
        alermRing();
        // These extras are the ones addNewAlerm put on the intent when scheduling the alarm.
        String showText = intent.getStringExtra("showText");
        String key = intent.getStringExtra("key");
        YNLog.logE(TAG, "onStartCommand: " + key);
        showDialog("提示", showText);
        // sendEvent emits the stored info for this key and removes the key from both module maps,
        // so a repeated delivery of the same key finds nothing stored.
        RNAlermModule.sendEvent(key);
      }
      else {
        YNLog.logE(TAG, "onStartCommand--isAppOnForeground---false");
        alermRing();
        String showText = intent.getStringExtra("showText");
        showNotification(showText);
        String key = intent.getStringExtra("key");
        RNAlermModule.sendEvent(key);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Each alarm starts the service with its own intent: it stops once handled, and the system does not
    // restart it with no intent.
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  private void showNotification(String showText) {
    Intent msgIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
    msgIntent.addCategory("android.intent.category.LAUNCHER");
    // The launcher intent is pointed explicitly at MainActivity, so tapping the notification opens
    // that activity.
    ComponentName cn = new ComponentName(getPackageName(), "com.dalbetor.doctor.MainActivity");
    msgIntent.setComponent(cn);
    // Request code 0 and no flags: every notification posted here reuses the same PendingIntent,
    // because the intents compare equal.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, msgIntent, 0);
    NotificationManager nm = (NotificationManager)getSystemService("notification");
    Notification notify = new Notification.Builder(this)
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

  private boolean isAppOnForeground()
  {
    ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService("activity");

    // Only the top task is fetched. The app counts as in front when that task's base activity has
    // this package name, compared ignoring case. An empty list throws at get(0), and
    // onStartCommand catches it.
    List task = activityManager.getRunningTasks(1);
    return getApplicationContext().getPackageName().equalsIgnoreCase(((ActivityManager.RunningTaskInfo)task.get(0)).baseActivity.getPackageName());
  }

  private void alermRing()
  {
    MediaPlayer mp = new MediaPlayer();
    try
    {
      mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

      // prepare() is synchronous, so start() runs on a ready player. The player is released when the
      // sound ends, or at once on an error, which is printed.
      mp.prepare();
      mp.setOnCompletionListener(MediaPlayer::release);
      mp.start();
    }
    catch (Exception e) {
      e.printStackTrace();
      mp.release();
    }
  }

  private void showDialog(String title, String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setTitle(title);

    builder.setMessage(message);

    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog dialog = builder.create();

    // A service has no activity window, so the dialog uses the system-alert window type to draw
    // over other apps, which needs the overlay permission.
    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }
}
