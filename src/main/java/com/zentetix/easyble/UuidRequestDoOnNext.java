/*
 * Action1 that binds an adapter and a UUID and passes each byte array it receives, with both, to
 * the static DefaultDeviceAdapter.logUuidRequestResponse.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidRequestDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    /**
     * Used for every call of this instance; the incoming array is passed on without being read
     * here.
     */
    private final UUID uuid;

    private UuidRequestDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidRequestDoOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Byte array callback for one characteristic UUID. It is fixed at creation, so a different
        // characteristic needs a new instance.
        DefaultDeviceAdapter.logUuidRequestResponse(this.adapter, this.uuid, (byte[]) obj);
    }
}
