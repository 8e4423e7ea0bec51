/*
 * Action1 holding an adapter and a UUID that forwards each Throwable it receives, with both, to
 * the static DefaultDeviceAdapter.notifyUuidTimedRequestError.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidTimedRequestOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidTimedRequestOnError(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * No timeout or unit is captured here, unlike the timed Func1; each call returns a new
     * instance.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidTimedRequestOnError(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // This is an error handler: the value is cast to Throwable, and any other type throws
        // ClassCastException. The captured UUID comes along.
        DefaultDeviceAdapter.notifyUuidTimedRequestError(this.adapter, this.uuid, (Throwable) obj);
    }
}
