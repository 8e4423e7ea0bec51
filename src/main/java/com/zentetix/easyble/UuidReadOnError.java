/*
 * Action1 holding an adapter and a UUID that forwards each Throwable it receives, with both
 * captured values, to DefaultDeviceAdapter.notifyUuidReadError.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidReadOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;
    /**
     * Final and set once, so every error this instance reports carries the same UUID.
     */
    private final UUID uuid;

    private UuidReadOnError(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidReadOnError(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // This is an error handler: the value is cast to Throwable and passed with the captured
        // UUID, so other types throw ClassCastException.
        DefaultDeviceAdapter.notifyUuidReadError(this.adapter, this.uuid, (Throwable) obj);
    }
}
