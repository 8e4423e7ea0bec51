/*
 * Action1 that binds an adapter and a UUID and passes each incoming byte array, with both, to the
 * static DefaultDeviceAdapter.logUuidWritten.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidWriteDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidWriteDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Returns a new instance per call; an item that is not a byte array makes call throw
     * ClassCastException.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidWriteDoOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Byte array callback keyed by characteristic UUID rather than by step. The UUID is fixed
        // at creation and reused for every emitted item.
        DefaultDeviceAdapter.logUuidWritten(this.adapter, this.uuid, (byte[]) obj);
    }
}
