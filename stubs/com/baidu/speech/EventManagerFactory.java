package com.baidu.speech;

import android.content.Context;

/**
 * Stand-in for the closed Baidu speech SDK's engine factory (not on Maven Central): "asr" gives a recogniser,
 * "wp" a wake-up engine, both the plain stand-in {@link SpeechStandIn}.
 */
public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new SpeechStandIn(name);
    }
}
