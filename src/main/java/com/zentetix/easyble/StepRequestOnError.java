/*
 * Action1 holding an adapter and a UUID that forwards each Throwable it receives to
 * DefaultDeviceAdapter.notifyStepRequestError, along with both captured values.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class StepRequestOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;
    /**
     * Set once in the constructor, so every error this instance reports carries this same UUID.
     */
    private final UUID uuid;

    private StepRequestOnError(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new StepRequestOnError(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Error callback for a UUID-keyed write. The Throwable is forwarded without wrapping,
        // together with the UUID that was captured.
        DefaultDeviceAdapter.notifyStepRequestError(this.adapter, this.uuid, (Throwable) obj);
    }
}
