/*
 * Action1 bound to an adapter and a BleStep that forwards each Throwable it receives to
 * DefaultDeviceAdapter.notifyStepWriteError, along with both captured values.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class StepWriteOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepWriteOnError(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    /**
     * Each call returns a new handler; an argument that is not a Throwable makes call throw
     * ClassCastException.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepWriteOnError(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Error callback bound to one step. The Throwable is passed on unchanged, so handling and
        // logging happen only in the adapter helper.
        DefaultDeviceAdapter.notifyStepWriteError(this.adapter, this.step, (Throwable) obj);
    }
}
