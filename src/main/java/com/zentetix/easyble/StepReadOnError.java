/*
 * Action1 bound to an adapter and a BleStep that forwards each Throwable it receives, together
 * with both values, to DefaultDeviceAdapter.notifyStepReadError.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class StepReadOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepReadOnError(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    /**
     * Each call creates a new instance, so two steps never share one handler.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepReadOnError(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // This is an error handler for a read: the value is cast to Throwable and passed with the
        // BleStep captured at creation.
        DefaultDeviceAdapter.notifyStepReadError(this.adapter, this.step, (Throwable) obj);
    }
}
