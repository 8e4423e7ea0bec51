/*
 * Passes each wake-up, word and result unchanged, to the WakeupCallback given at construction; it
 * adds no logic of its own.
 */
package com.baidu.ars.wakeup;

/**
 * A wake-up listener that hands the wake word to a callback, which starts the recognition.
 */
public class RecogWakeupListener implements IWakeupListener {
    private final WakeupCallback callback;

    public RecogWakeupListener(WakeupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String word, WakeUpResult result) {
        callback.onSuccess(word, result);
    }
}
