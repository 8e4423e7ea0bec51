/*
 * Action1 that binds an adapter and a UUID at creation and, for each Observable it receives, calls
 * DefaultDeviceAdapter.logNotificationSetUp with both values and that Observable.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.Observable;
import rx.functions.Action1;

final class NotificationSetupDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private NotificationSetupDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Each UUID needs its own instance, because the UUID cannot be changed after construction.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new NotificationSetupDoOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // The received value is cast to Observable and forwarded with the captured UUID. Any other
        // type throws ClassCastException.
        DefaultDeviceAdapter.logNotificationSetUp(this.adapter, this.uuid, (Observable) obj);
    }
}
