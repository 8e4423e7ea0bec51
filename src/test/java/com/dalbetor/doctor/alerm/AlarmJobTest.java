/*
 * Robolectric tests for reminders. RNAlermModule schedules alarms through AlarmManager. Firing
 * one, either by starting AlermService with the scheduled intent or by broadcasting the alarm
 * action, must post a notification with the reminder text and emit MSG_ALERM to JS with key and
 * showText. setUp gives each test a new host, so its event list starts empty. It also puts a
 * launcher task in front, so the app counts as backgrounded. The tests cover cancelling by key,
 * the broadcast path and alarms that outlive a JS reload.
 */
package com.dalbetor.doctor.alerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {
    private Context app;
    private ReactHost host;
    private RNAlermModule alarms;
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = ReactHost.start();
        alarms = host.module(RNAlermModule.class);
        // The shadow exposes the scheduled alarms and their PendingIntents without any real time
        // passing.
        alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The launcher is in front: the app is in the background.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.baseActivity = new ComponentName("com.android.launcher", "Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(launcher));
    }

    /**
     * Each reminder is due a minute after now, given as epoch milliseconds in a string, so none
     * fires on its own while a test runs.
     */
    private static JavaOnlyMap reminder(String key, String text) {
        return JavaOnlyMap.of("key", key, "date", String.valueOf(System.currentTimeMillis() + 60000), "showText", text);
    }

    /**
     * Reads everything posted through the shadow NotificationManager, in the order it comes back.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void reminderFiresNotificationAndEventCancelledOneIsGone() {
        alarms.setAlerm(reminder("pill", "Take pills"));
        alarms.setAlerm(reminder("walk", "Go for a walk"));
        alarms.cancelAlerm("walk");
        // Two reminders set and one cancelled by key leave exactly one scheduled alarm; the event
        // asserts below show it is the pill one.
        assertEquals(1, alarmManager.getScheduledAlarms().size());

        // The service gets exactly the Intent the alarm's PendingIntent would deliver.
        Intent fired = shadowOf(alarmManager.getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(AlermService.class, fired).create().startCommand(0, 1);

        assertEquals("Take pills", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<Object> rung = host.events(RNAlermModule.MSG_ALERM);
        assertEquals(1, rung.size());
        assertEquals("pill", ((ReadableMap) rung.get(0)).getString("key"));
        assertEquals("Take pills", ((ReadableMap) rung.get(0)).getString("showText"));
    }

    @Test
    public void receiverBroadcastGivesTheSameResult() {
        alarms.setAlerm(reminder("drops", "Eye drops"));
        // setPackage keeps the broadcast inside the app, and the extras carry the same key and
        // text that the alarm intent would.
        Intent broadcast = new Intent("com.yinuo.docotor.app.action.ALARM_ACTION").setPackage(app.getPackageName());
        broadcast.putExtra("key", "drops").putExtra("showText", "Eye drops");
        app.sendBroadcast(broadcast);
        // Receivers run on the main looper, so idling it delivers the broadcast before the asserts
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Eye drops", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("drops", ((ReadableMap) host.events(RNAlermModule.MSG_ALERM).get(0)).getString("key"));
    }

    @Test
    public void alarmSetBeforeAJsReloadKeepsItsTextAndEachFiredServiceStops() throws Exception {
        alarms.setAlerm(reminder("pill", "Take pills"));
        // JS reloads: React Native builds the modules anew while the first alarm is still scheduled.
        ReactHost.start().module(RNAlermModule.class).setAlerm(reminder("walk", "Go for a walk"));
        assertEquals(2, alarmManager.getScheduledAlarms().size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // create().get() builds the service without starting it, so onStartCommand can be
            // called directly and its return value checked.
            AlermService service = Robolectric.buildService(AlermService.class, fired).create().get();
            assertEquals(Service.START_NOT_STICKY, service.onStartCommand(fired, 0, 1));
            // isStoppedBySelf shows that the service called stopSelf after handling its alarm.
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
        List<String> shown = new ArrayList<>();
        for (Notification n : notifications()) {
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // The order of the notifications is not relied on; sorting makes the comparison
        // independent of it.
        Collections.sort(shown);
        assertEquals(Arrays.asList("Go for a walk", "Take pills"), shown);
    }
}
