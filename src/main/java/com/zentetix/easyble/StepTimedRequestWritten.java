/*
 * Action0 bound to an adapter and a BleStep that calls
 * DefaultDeviceAdapter.notifyStepTimedRequestWritten with those two values whenever it is invoked.
 */
package com.zentetix.easyble;

import rx.functions.Action0;

final class StepTimedRequestWritten implements Action0 {
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepTimedRequestWritten(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    /**
     * Takes no timeout, unlike the timed Func1; only the step identifies what finished.
     */
    public static Action0 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepTimedRequestWritten(defaultDeviceAdapter, bleStep);
    }

    public void call() {
        // Completion callback for a step-bound write. It fires at most once per subscription and
        // carries no data, only the step.
        DefaultDeviceAdapter.notifyStepTimedRequestWritten(this.adapter, this.step);
    }
}
