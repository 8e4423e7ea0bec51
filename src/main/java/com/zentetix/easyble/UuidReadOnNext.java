/*
 * Action1 bound to an adapter and a UUID that hands each byte array it receives to
 * DefaultDeviceAdapter.notifyUuidReadComplete together with both.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidReadOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidReadOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Returns a fresh instance per call; nothing is cached or shared between calls.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidReadOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // The UUID captured at creation is reused for every emitted byte array. Non-array values
        // fail at the cast.
        DefaultDeviceAdapter.notifyUuidReadComplete(this.adapter, this.uuid, (byte[]) obj);
    }
}
