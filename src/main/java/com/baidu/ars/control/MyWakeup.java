/*
 * Wraps one speech-SDK event manager of type "wp" for wake-word detection. start() passes its
 * parameter map to the engine as a JSON string. Of all the engine's events only wake-up success is
 * handled: it is parsed into a WakeUpResult and passed, with its word, to the IWakeupListener.
 * release() stops detection, detaches the listener and drops the manager, after which start and
 * stop do nothing.
 */
package com.baidu.ars.control;

import android.content.Context;
import android.util.Log;

import com.baidu.ars.wakeup.IWakeupListener;
import com.baidu.ars.wakeup.WakeUpResult;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The wake-up: sends the commands to the SDK's "wp" engine and tells the listener which word woke it.
 */
public class MyWakeup {
    private static final String TAG = "MyWakeup";
    private EventManager wp;
    private final EventListener eventListener;

    public MyWakeup(Context context, final IWakeupListener listener) {
        eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                if (name.equals(SpeechConstant.CALLBACK_EVENT_WAKEUP_SUCCESS)) {
                    try {
                        // parseJson throws when params lack a "word" string, so such an event is
                        // logged and never reaches the listener.
                        WakeUpResult result = WakeUpResult.parseJson(params);
                        listener.onSuccess(result.getWord(), result);
                    } catch (JSONException e) {
                        Log.e(TAG, "bad wake-up " + params, e);
                    }
                }
            }
        };
        wp = EventManagerFactory.create(context, "wp");
        wp.registerListener(eventListener);
    }

    public void start(Map<String, Object> params) {
        if (wp != null) {
            // There is no "{}" default for a null map here as in MyRecognizer, and stop() sends
            // null params.
            wp.send(SpeechConstant.WAKEUP_START, new JSONObject(params).toString(), null, 0, 0);
        }
    }

    public void stop() {
        if (wp != null) {
            wp.send(SpeechConstant.WAKEUP_STOP, null, null, 0, 0);
        }
    }

    public void release() {
        if (wp != null) {
            stop();
            wp.unregisterListener(eventListener);
            wp = null;
        }
    }
}
