/*
 * Action1 that captures an adapter and a UUID and hands each byte array it is called with to
 * DefaultDeviceAdapter.notifyUuidTimedRequestComplete, together with both.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidTimedRequestOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidTimedRequestOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Each call wraps the given UUID in a new instance; unlike the timed Func1, no timeout is
     * stored.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidTimedRequestOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // The value is cast to byte[], so another element type fails with ClassCastException. The
        // captured adapter and UUID stay fixed across calls.
        DefaultDeviceAdapter.notifyUuidTimedRequestComplete(this.adapter, this.uuid, (byte[]) obj);
    }
}
