/*
 * Action1 that binds an adapter and a BleStep and passes each incoming byte array, with both, to
 * the static DefaultDeviceAdapter.logStepWritten.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class StepWriteDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepWriteDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    /**
     * Returns a new instance per call; a non-byte[] item makes call throw ClassCastException
     * before logStepWritten runs.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepWriteDoOnNext(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Success callback for a step's write. The step is fixed when the factory runs, so every
        // emitted byte array reports against that same step.
        DefaultDeviceAdapter.logStepWritten(this.adapter, this.step, (byte[]) obj);
    }
}
