/*
 * An RxJava Action1 that receives an error and passes it, together with the adapter and UUID
 * captured when the action was built, to DefaultDeviceAdapter.notifyUuidWriteError.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class UuidWriteOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private UuidWriteOnError(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * The constructor is private, so this factory is the only way to build one; it returns the raw
     * Action1 type.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new UuidWriteOnError(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Error callback for the UUID-keyed write. Any Throwable reaching here ends that stream,
        // and only the captured UUID identifies which write failed.
        DefaultDeviceAdapter.notifyUuidWriteError(this.adapter, this.uuid, (Throwable) obj);
    }
}
