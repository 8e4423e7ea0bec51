/*
 * Action0 bound to an adapter and a UUID that invokes
 * DefaultDeviceAdapter.logUuidTimedRequestWritten with both whenever it is called.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action0;

final class UuidTimedRequestWritten implements Action0 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidTimedRequestWritten(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Returns Action0, which takes no value, and stores no timeout; each call creates a new
     * instance.
     */
    public static Action0 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidTimedRequestWritten(defaultDeviceAdapter, uuid);
    }

    public void call() {
        // Completion callback for the UUID-keyed write. It runs without a value after the stream
        // ends normally, never after an error.
        DefaultDeviceAdapter.logUuidTimedRequestWritten(this.adapter, this.uuid);
    }
}
