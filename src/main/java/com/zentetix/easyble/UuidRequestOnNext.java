/*
 * Action1 bound to an adapter and a UUID that passes each incoming byte array to
 * DefaultDeviceAdapter.notifyUuidRequestComplete, together with both captured values.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidRequestOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidRequestOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Returns a new instance per call; any item that is not a byte array makes call throw
     * ClassCastException.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidRequestOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // A further byte array callback on the same UUID-keyed path. It forwards each emission
        // without looking at its contents.
        DefaultDeviceAdapter.notifyUuidRequestComplete(this.adapter, this.uuid, (byte[]) obj);
    }
}
