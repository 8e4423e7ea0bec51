/*
 * Action1 that binds an adapter and a characteristic UUID and passes each incoming byte array,
 * with both, to the static DefaultDeviceAdapter.logUuidRead.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidReadDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidReadDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Each call returns a new instance, so each UUID gets its own handler.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidReadDoOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Each value is cast to byte[] and passed with the captured UUID. A wrong element type
        // throws ClassCastException before the adapter runs.
        DefaultDeviceAdapter.logUuidRead(this.adapter, this.uuid, (byte[]) obj);
    }
}
