/*
 * Func1 holding an adapter and a UUID that returns, for each incoming byte array, whatever
 * DefaultDeviceAdapter.readUuidRequestResponse produces for that adapter, UUID and array.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

final class UuidRequestFlatMap implements Func1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidRequestFlatMap(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Returns a new instance per call; a non-byte[] input makes call throw ClassCastException
     * before the helper runs.
     */
    public static Func1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidRequestFlatMap(defaultDeviceAdapter, uuid);
    }

    public Object call(Object obj) {
        // Maps each byte array to a new value for the captured UUID. A null from the helper is
        // passed on downstream unchanged.
        return DefaultDeviceAdapter.readUuidRequestResponse(this.adapter, this.uuid, (byte[]) obj);
    }
}
