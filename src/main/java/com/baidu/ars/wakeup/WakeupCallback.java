/*
 * The callback that RecogWakeupListener forwards each wake-up to.
 */
package com.baidu.ars.wakeup;

/**
 * Called when a wake word was heard.
 */
public interface WakeupCallback {
    void onSuccess(String word, WakeUpResult result);
}
