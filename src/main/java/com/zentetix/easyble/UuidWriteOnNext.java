/*
 * An RxJava Action1 for the success side of a UUID-keyed write: each value it receives goes, with
 * the captured adapter and UUID, to DefaultDeviceAdapter.notifyUuidWriteComplete.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidWriteOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidWriteOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidWriteOnNext(defaultDeviceAdapter, uuid);
    }

    /**
     * The cast throws ClassCastException if the stream emits anything other than a byte array.
     */
    public void call(Object obj) {
        // Another byte array callback for the same UUID-keyed write path. It is a separate
        // instance, so both callbacks must be wired to run.
        DefaultDeviceAdapter.notifyUuidWriteComplete(this.adapter, this.uuid, (byte[]) obj);
    }
}
