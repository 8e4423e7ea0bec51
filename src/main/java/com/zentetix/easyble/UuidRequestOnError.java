/*
 * Action1 that captures an adapter and a UUID and forwards each Throwable it is called with to
 * DefaultDeviceAdapter.notifyUuidRequestError, along with both.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidRequestOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidRequestOnError(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Each call returns a new instance; an argument that is not a Throwable fails the cast in
     * call.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidRequestOnError(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Error callback for this write path. A Throwable that is not handled in the helper stops
        // further callbacks on the stream.
        DefaultDeviceAdapter.notifyUuidRequestError(this.adapter, this.uuid, (Throwable) obj);
    }
}
