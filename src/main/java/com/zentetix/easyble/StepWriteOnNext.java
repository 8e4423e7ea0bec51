/*
 * Action1 that captures an adapter and a BleStep and hands every byte array it receives to
 * DefaultDeviceAdapter.notifyStepWritten with those two values.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class StepWriteOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepWriteOnNext(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    /**
     * Returns a new instance per call; the cast in call throws ClassCastException for any item
     * that is not a byte array.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepWriteOnNext(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // A second success callback bound to one step, next to StepWriteDoOnNext. It passes each
        // byte array on with the step unchanged.
        DefaultDeviceAdapter.notifyStepWritten(this.adapter, this.step, (byte[]) obj);
    }
}
