package com.baidu.speech;

import com.baidu.speech.asr.SpeechConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the closed Baidu speech SDK's engines (not on Maven Central), with no microphone and no models.
 * What a test or the start example hands {@link #hear(String)} is taken as heard: a started recogniser turns it
 * into its events in order (ready at start, a partial result per word, the final result, finish, exit); when no
 * recogniser listens, a started wake-up engine takes it as the wake word (it has no word file, so any word wakes
 * it). {@link #fail(int, String)} ends the running recognitions with an error.
 */
public class SpeechStandIn implements EventManager {
    private static final List<SpeechStandIn> ENGINES = new ArrayList<>();

    private final String kind;
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean listening;

    SpeechStandIn(String kind) {
        this.kind = kind;
    }

    /** The microphone hears the text. */
    public static void hear(String text) {
        List<SpeechStandIn> recognizers = listening("asr");
        for (SpeechStandIn engine : recognizers) {
            String heard = "";
            for (String word : text.trim().split("\\s+")) {
                heard = heard.isEmpty() ? word : heard + " " + word;
                engine.fire(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, json("type", "partial", "results", new JSONArray().put(heard)));
            }
            engine.fire(SpeechConstant.CALLBACK_EVENT_ASR_PARTIAL, json("type", "final", "results", new JSONArray().put(text)));
            engine.end(0, "");
        }
        if (recognizers.isEmpty()) {
            for (SpeechStandIn engine : listening("wp")) {
                engine.fire(SpeechConstant.CALLBACK_EVENT_WAKEUP_SUCCESS, json("word", text));
            }
        }
    }

    /** The running recognitions fail with this error. */
    public static void fail(int error, String desc) {
        for (SpeechStandIn engine : listening("asr")) {
            engine.end(error, desc);
        }
    }

    private static synchronized List<SpeechStandIn> listening(String kind) {
        List<SpeechStandIn> found = new ArrayList<>();
        for (SpeechStandIn engine : ENGINES) {
            if (engine.kind.equals(kind) && engine.listening) {
                found.add(engine);
            }
        }
        return found;
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
        synchronized (SpeechStandIn.class) {
            if (!ENGINES.contains(this)) {
                ENGINES.add(this);
            }
        }
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            synchronized (SpeechStandIn.class) {
                ENGINES.remove(this);
            }
        }
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if (name.equals(SpeechConstant.ASR_START)) {
            listening = true;
            fire(SpeechConstant.CALLBACK_EVENT_ASR_READY, "{}");
        } else if (name.equals(SpeechConstant.ASR_STOP) && listening) {
            end(0, "");
        } else if (name.equals(SpeechConstant.ASR_CANCEL) && listening) {
            listening = false;
            fire(SpeechConstant.CALLBACK_EVENT_ASR_EXIT, "{}");
        } else if (name.equals(SpeechConstant.WAKEUP_START)) {
            listening = true;
        } else if (name.equals(SpeechConstant.WAKEUP_STOP)) {
            listening = false;
        }
    }

    private void end(int error, String desc) {
        listening = false;
        fire(SpeechConstant.CALLBACK_EVENT_ASR_FINISH, json("error", error, "desc", desc));
        fire(SpeechConstant.CALLBACK_EVENT_ASR_EXIT, "{}");
    }

    private void fire(String name, String params) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(name, params, null, 0, 0);
        }
    }

    private static String json(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
