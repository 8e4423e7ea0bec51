/*
 * Action1 bound to one DefaultDeviceAdapter that passes each PairData it receives, with that
 * adapter, to the static DefaultDeviceAdapter.notifyNotificationParsed.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class NotificationOnNext implements Action1 {
    /**
     * Final and set once in the constructor, so every call reports to the same adapter.
     */
    private final DefaultDeviceAdapter adapter;

    private NotificationOnNext(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new NotificationOnNext(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // A second handler for PairData items, apart from NotificationDoOnNext. Each one forwards
        // to its own helper in the adapter.
        DefaultDeviceAdapter.notifyNotificationParsed(this.adapter, (DefaultDeviceAdapter.PairData) obj);
    }
}
