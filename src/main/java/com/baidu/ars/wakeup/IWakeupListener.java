/*
 * The callback MyWakeup makes with the wake word and its parsed event.
 */
package com.baidu.ars.wakeup;

/**
 * What the wake-up reports.
 */
public interface IWakeupListener {
    void onSuccess(String word, WakeUpResult result);
}
