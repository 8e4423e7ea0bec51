/*
 * Action0 that captures an adapter and a BleStep and, each time it is called, invokes
 * DefaultDeviceAdapter.notifyStepRequestWritten with those two values.
 */
package com.zentetix.easyble;

import rx.functions.Action0;

final class StepRequestWritten implements Action0 {
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepRequestWritten(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    /**
     * Returns Action0 rather than Action1, so it fits callbacks that pass no value.
     */
    public static Action0 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepRequestWritten(defaultDeviceAdapter, bleStep);
    }

    public void call() {
        // Completion callback with no value. It can only report which step finished, because
        // Action0 receives nothing from the stream itself.
        DefaultDeviceAdapter.notifyStepRequestWritten(this.adapter, this.step);
    }
}
