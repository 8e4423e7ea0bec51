/*
 * Action0 holding an adapter and a UUID that calls DefaultDeviceAdapter.logUuidRequestWritten with
 * both each time it is invoked.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action0;

final class UuidRequestWritten implements Action0 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidRequestWritten(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Returns Action0, so the callback takes no argument; each call creates a new instance bound
     * to the given UUID.
     */
    public static Action0 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidRequestWritten(defaultDeviceAdapter, uuid);
    }

    public void call() {
        // Completion callback keyed by UUID, not by step. It receives no value and forwards only
        // the captured UUID to the adapter.
        DefaultDeviceAdapter.logUuidRequestWritten(this.adapter, this.uuid);
    }
}
