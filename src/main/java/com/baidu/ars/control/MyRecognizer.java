/*
 * Wraps one speech-SDK event manager of type "asr". The public methods turn a command and a
 * parameter map into a JSON string for the engine. The SDK's callbacks come back through one
 * EventListener, which parses their JSON and calls the IRecogListener given at construction. A
 * recognition runs as ready, then partial and final results, then finish and exit. After release()
 * the manager is dropped and every later command is skipped, so an instance serves only until it
 * is released.
 */
package com.baidu.ars.control;

import android.content.Context;
import android.util.Log;

import com.baidu.ars.recognization.IRecogListener;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The speech recogniser: sends the commands to the SDK's "asr" engine and hands its events to the listener.
 */
public class MyRecognizer {
    private static final String TAG = "MyRecognizer";
    private EventManager asr;
    private final EventListener eventListener;

    public MyRecognizer(Context context, final IRecogListener listener) {
        eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                try {
                    // Events whose params are not valid JSON are logged and dropped, so the
                    // listener never hears of them.
                    dispatch(listener, name, new JSONObject(params));
                } catch (JSONException e) {
                    Log.e(TAG, "bad event " + name + " " + params, e);
                }
            }
        };
        asr = EventManagerFactory.create(context, "asr");
        asr.registerListener(eventListener);
    }

    private static void dispatch(IRecogListener listener, String name, JSONObject params) throws JSONException {
        if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_READY)) {
            listener.onAsrReady();
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL)) {
            // Partial and final texts arrive under the same event; the "type" field tells them
            // apart, and "results" holds the candidates in order.
            JSONArray array = params.getJSONArray("results");
            String[] results = new String[array.length()];
            for (int i = 0; i < results.length; i++) {
                results[i] = array.getString(i);
            }
            if ("final".equals(params.getString("type"))) {
                listener.onAsrFinalResult(results);
            } else {
                listener.onAsrPartialResult(results);
            }
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_FINISH)) {
            // optInt gives 0 when "error" is absent, so a finish without that field counts as
            // success. A success reports nothing here because the text already came with the final
            // result.
            int error = params.optInt("error");
            if (error != 0) {
                listener.onAsrFinishError(error, params.optString("desc"));
            }
        } else if (name.equals(SpeechConstant.CALLBACK_EVENT_ASR_EXIT)) {
            listener.onAsrExit();
        }
    }

    public void loadOfflineEngine(Map<String, Object> params) {
        send(SpeechConstant.ASR_KWS_LOAD_ENGINE, params);
    }

    public void start(Map<String, Object> params) {
        send(SpeechConstant.ASR_START, params);
    }

    public void stop() {
        send(SpeechConstant.ASR_STOP, null);
    }

    public void cancel() {
        send(SpeechConstant.ASR_CANCEL, null);
    }

    public void release() {
        if (asr != null) {
            // Cancelling first stops a running recognition before the listener is detached and the
            // manager dropped; a second release() finds asr null and does nothing.
            cancel();
            asr.unregisterListener(eventListener);
            asr = null;
        }
    }

    private void send(String name, Map<String, Object> params) {
        if (asr != null) {
            // A null map becomes "{}", which stop() and cancel() rely on.
            asr.send(name, params == null ? "{}" : new JSONObject(params).toString(), null, 0, 0);
        }
    }
}
