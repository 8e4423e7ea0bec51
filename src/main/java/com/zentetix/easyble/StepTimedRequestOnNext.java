/*
 * Action1 holding an adapter and a BleStep that hands each byte array it receives to
 * DefaultDeviceAdapter.notifyStepTimedRequestComplete together with both.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class StepTimedRequestOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepTimedRequestOnNext(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    /**
     * Each call returns a new instance; a non-byte[] item makes call throw ClassCastException.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepTimedRequestOnNext(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Step-bound byte array callback. The step reference is shared, not copied, so any change
        // to that step object is seen here.
        DefaultDeviceAdapter.notifyStepTimedRequestComplete(this.adapter, this.step, (byte[]) obj);
    }
}
