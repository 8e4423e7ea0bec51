/*
 * Action1 that holds one DefaultDeviceAdapter and hands each PairData it receives to the static
 * DefaultDeviceAdapter.processNotification, passing the adapter in explicitly because the helper
 * is static.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class NotificationDoOnNext implements Action1 {
    /**
     * Set once in the constructor and passed as the first argument on every call.
     */
    private final DefaultDeviceAdapter adapter;

    private NotificationDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new NotificationDoOnNext(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Handles each PairData from the notification setup. Items of any other type fail the cast
        // with ClassCastException.
        DefaultDeviceAdapter.processNotification(this.adapter, (DefaultDeviceAdapter.PairData) obj);
    }
}
