/*
 * Action1 that binds an adapter and a UUID and forwards each Throwable it is called with, plus
 * both values, to DefaultDeviceAdapter.notifyStepTimedRequestError.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class StepTimedRequestOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private StepTimedRequestOnError(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Unlike the timed Func1, this captures no timeout or unit; each call returns a new instance.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new StepTimedRequestOnError(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Error callback keyed by UUID. Only the captured UUID shows which characteristic failed,
        // because the adapter passed to it is the same every time.
        DefaultDeviceAdapter.notifyStepTimedRequestError(this.adapter, this.uuid, (Throwable) obj);
    }
}
