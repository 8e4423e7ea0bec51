/*
 * A React Native module named "RNAlermModule" that schedules one-shot wake-up alarms keyed by a
 * string. setAlerm takes a map with "key", "date" (milliseconds since the epoch, as a string) and
 * "showText". Scheduling first cancels any alarm with the same key, stores a copy of the info, and
 * sets an alarm that starts AlermService. When the alarm fires, the service calls the static
 * sendEvent, which emits the stored info to JavaScript as "msg_alarm_ring" and then forgets the
 * key. The two maps and the context are static, so they are shared by every module instance.
 */
package com.dalbetor.doctor.alerm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalbetor.doctor.utils.YNLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RNAlermModule extends ReactContextBaseJavaModule
{
  private static final String ALARM_ACTION = "com.yinuo.docotor.app.action.ALARM_ACTION";
  /**
   * The same event name is written out as a literal in sendEvent.
   */
  public static final String MSG_ALERM = "msg_alarm_ring";
  private AlarmManager alarmManager;
  /**
   * Each constructor overwrites this, so the static sendEvent emits through the most recently
   * created module's context.
   */
  static ReactApplicationContext reactApplicationContext;
  /**
   * Key to the info map that is emitted when that key's alarm fires. It is wrapped for
   * synchronized access because JS calls and firing alarms touch it from different threads.
   */
  static Map<String, WritableMap> alarmInfoMap = Collections.synchronizedMap(new HashMap());
  /**
   * Key to the scheduled PendingIntent, kept so cancelAlerm can cancel it through the
   * AlarmManager.
   */
  private static Map<String, PendingIntent> alarmMap = Collections.synchronizedMap(new HashMap());
  /**
   * Per instance, so a new module starts again at request code 0.
   */
  private int requestCode = 0;

  public RNAlermModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactApplicationContext = reactContext;
    this.alarmManager = (AlarmManager)reactApplicationContext.getSystemService("alarm");
    // Clearing only drops the keys. Alarms already handed to the AlarmManager stay scheduled, but
    // cancelAlerm can no longer reach them by key.
    alarmMap.clear();
    alarmInfoMap.clear();
  }

  public String getName()
  {
    return "RNAlermModule";
  }

  @ReactMethod
  public void setAlerm(ReadableMap infoMap)
  {
    addNewAlerm(infoMap);
  }

  @ReactMethod
  public synchronized void cancelAlerm(String key) {
    // The loop only checks whether the key exists. The removals come after it, outside the
    // iteration, which holds the map against a firing alarm's sendEvent on the main thread.
    synchronized (alarmMap) {
      for (String elementKey : alarmMap.keySet()) {
        if (elementKey.equals(key)) {
          YNLog.logE("gnn", "cancelAlerm: ");

          this.alarmManager.cancel(alarmMap.get(key));
        }
      }
    }
    alarmMap.remove(key);
    alarmInfoMap.remove(key);
  }

  public static void sendEvent(String key)
  {
    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("msg_alarm_ring", alarmInfoMap.get(key));
    alarmInfoMap.remove(key);
    alarmMap.remove(key);
  }

  public synchronized void addNewAlerm(ReadableMap infoMap)
  {
    YNLog.logE(YNLog.TAG, "addNewAlerm" + infoMap);

    // Cancelling the key first makes setting an existing key replace its alarm rather than
    // schedule a second one.
    cancelAlerm(infoMap.getString("key"));
    alarmInfoMap.put(infoMap.getString("key"), convertInfo(infoMap));

    Intent intent = new Intent(reactApplicationContext, AlermService.class);

    intent.putExtra("key", infoMap.getString("key"));
    intent.putExtra("showText", infoMap.getString("showText"));
    // The key tells this alarm's PendingIntent from those that earlier module instances (a JS reload,
    // a restarted process) left scheduled under the same request code; an older one of the same key
    // takes this alarm's extras.
    intent.setData(Uri.parse("alerm:" + infoMap.getString("key")));

    // Each call takes the next request code (0, 1, 2 and so on), so alarms with different keys get
    // separate PendingIntents.
    PendingIntent pendingIntent = PendingIntent.getService(reactApplicationContext, this.requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // RTC_WAKEUP fires at the wall-clock time and wakes the device. The "date" string must parse
    // as a long of milliseconds.
    this.alarmManager.set(AlarmManager.RTC_WAKEUP, Long.valueOf(infoMap.getString("date")).longValue(), pendingIntent);
    alarmMap.put(infoMap.getString("key"), pendingIntent);

    Toast.makeText(reactApplicationContext, "设置成功了", Toast.LENGTH_SHORT).show();
  }

  /**
   * Copies only "key", "date" and "showText", as strings, into a new map that can be emitted
   * later; any other fields from JavaScript are dropped.
   */
  private WritableMap convertInfo(ReadableMap map) {
    WritableMap alermMap = Arguments.createMap();
    alermMap.putString("key", map.getString("key"));
    alermMap.putString("date", map.getString("date"));
    alermMap.putString("showText", map.getString("showText"));
    return alermMap;
  }
}
