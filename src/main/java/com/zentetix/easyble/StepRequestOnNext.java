/*
 * Action1 bound to an adapter and a BleStep that passes each incoming byte array, with both, to
 * the static DefaultDeviceAdapter.notifyStepRequestComplete.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class StepRequestOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepRequestOnNext(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    /**
     * Each call wraps the given step in a new instance; nothing is cached.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepRequestOnNext(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Step-bound success callback on a later write path. Each emission is tied to the step
        // captured when the factory ran.
        DefaultDeviceAdapter.notifyStepRequestComplete(this.adapter, this.step, (byte[]) obj);
    }
}
