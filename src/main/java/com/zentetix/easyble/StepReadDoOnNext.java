/*
 * Action1 that binds an adapter and a BleStep and passes each incoming byte array, with both, to
 * the static DefaultDeviceAdapter.logStepRead.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class StepReadDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    /**
     * Held by reference for the life of this instance and supplied unchanged to every call.
     */
    private final BleStep step;

    private StepReadDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepReadDoOnNext(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Each value is cast to byte[] and passed with the BleStep captured at creation. A wrong
        // element type throws ClassCastException.
        DefaultDeviceAdapter.logStepRead(this.adapter, this.step, (byte[]) obj);
    }
}
