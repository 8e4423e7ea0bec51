/*
 * Action1 that binds an adapter and a UUID and passes every byte array it receives, with both, to
 * DefaultDeviceAdapter.logUuidTimedRequestResponse.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidTimedRequestDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidTimedRequestDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Captures no timeout or TimeUnit, unlike UuidTimedRequestFlatMap; each call returns a new
     * instance.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidTimedRequestDoOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Each emitted value is cast to byte[], so any other type throws ClassCastException. Every
        // call reuses the UUID captured at creation.
        DefaultDeviceAdapter.logUuidTimedRequestResponse(this.adapter, this.uuid, (byte[]) obj);
    }
}
