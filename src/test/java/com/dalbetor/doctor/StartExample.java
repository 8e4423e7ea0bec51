/*
 * A walkthrough that prints results instead of asserting them. It boots the app under Robolectric
 * and builds the native modules through ReactHost. It then calls the reminder, speech, glucose, MQ
 * and IM methods in turn. Every step shares one host, so the events printed at the end come from
 * all the steps, in the order they were emitted. The run fails only if a call throws.
 */
package com.dalbetor.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;

import com.baidu.ars.ArsRNMethod;
import com.baidu.speech.SpeechStandIn;
import com.dalbetor.doctor.alerm.AlermService;
import com.dalbetor.doctor.alerm.RNAlermModule;
import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.velraria.comm.mylibrary.RNMQModule;
import com.telnotra.Constants;
import com.tencent.ChatServer;
import com.tencent.IM.rnMethod.YNNativeIMMethod;
import com.velraria.comm.mylibrary.RNMethodModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

/**
 * The start example (README): boots MainApplication, takes the modules from the app's own ReactPackage as
 * React Native would, calls a few of their methods as the JS side would and prints what comes back.
 * Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        // This is the Application Robolectric created from the manifest, so its class name shows
        // which MainApplication ran.
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The launcher opens (React Native's JS engine is native code: its JS app does not load here).
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("launcher: " + main.getClass().getSimpleName() + " " + main.getLifecycle().getCurrentState());
        // Built after the launcher, from the same running Application; host.modules lists the
        // modules in the order the packages returned them.
        ReactHost host = ReactHost.start();
        for (NativeModule m : host.modules) {
            System.out.println("module: " + m.getClass().getSimpleName() + " (JS name \"" + m.getName() + "\")");
        }

        // Reminders, with the app in the background (the launcher in front): set one, let the alarm fire, print the JS event.
        host.module(RNAlermModule.class).setAlerm(JavaOnlyMap.of("key", "pill",
                "date", String.valueOf(System.currentTimeMillis() + 1000), "showText", "Take your pills"));
        // A fake task list with a launcher package in front is how the app is made to look
        // backgrounded here.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.baseActivity = new ComponentName("com.android.launcher", "Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getSavedIntent recovers the intent inside the alarm's PendingIntent. Starting
        // AlermService with it stands in for the alarm firing, without waiting the one second
        // until it is due.
        Robolectric.buildService(AlermService.class,
                shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent()).create().startCommand(0, 1);
        // Speech: init and recogStart (protected; the bridge makes @ReactMethods accessible), then the stand-in
        // microphone hears a sentence and its text reaches JS as observeArcResult.
        ArsRNMethod speech = host.module(ArsRNMethod.class);
        speech.init();
        // getDeclaredMethod finds recogStart even though it is not public, and setAccessible lets
        // reflection call it from this package.
        Method recogStart = ArsRNMethod.class.getDeclaredMethod("recogStart");
        recogStart.setAccessible(true);
        recogStart.invoke(speech);
        SpeechStandIn.hear("measure my blood sugar");
        // CGM glucose from sensor currents (RNMethodModule), the reference 5.0 going with the first sample.
        ReactHost.Result glucose = new ReactHost.Result();
        // index 0 ties refValue 5.0 to the first of seven current samples: five at 100.0, then
        // 110.0 and 120.0.
        host.module(RNMethodModule.class).caculateBloodGlucose(JavaOnlyMap.of("index", 0, "refValue", 5.0,
                "values", JavaOnlyArray.of(100.0, 100.0, 100.0, 100.0, 100.0, 110.0, 120.0)), glucose.promise);
        System.out.println("caculateBloodGlucose: " + Arrays.toString(glucose.settled));
        // MQ monitor: glucose from a current through the vendor algorithm's stand-in.
        ReactHost.Result mq = new ReactHost.Result();
        host.module(RNMQModule.class).glucoseCalculation(7, 1200, 1000, 1000, 56, 200, mq.promise);
        System.out.println("glucoseCalculation: " + Arrays.toString(mq.settled));
        // Instant messaging: an account signed by the chat-server stand-in logs in and lists its conversations.
        YNNativeIMMethod im = host.module(YNNativeIMMethod.class);
        im.loginWithSign(ChatServer.get().userSig(Constants.SDK_APPID, "demo"), "demo");
        im.getRecentContactList();
        // Each entry is {name, data} as ReactHost recorded it; e[1] is null for an emit that
        // carried no data.
        for (Object[] e : host.events) {
            System.out.println("event: " + e[0] + " " + e[1]);
        }
    }
}
