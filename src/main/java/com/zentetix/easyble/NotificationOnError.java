/*
 * Action1 that captures one DefaultDeviceAdapter and forwards every Throwable it is called with to
 * the static DefaultDeviceAdapter.logNotificationError, together with that adapter.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class NotificationOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;

    private NotificationOnError(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    /**
     * Returns a new instance on every call; nothing is cached, unlike the stateless setup
     * functions.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new NotificationOnError(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // This is an error handler with only the adapter captured. The value is cast to Throwable,
        // so other types throw ClassCastException.
        DefaultDeviceAdapter.logNotificationError(this.adapter, (Throwable) obj);
    }
}
