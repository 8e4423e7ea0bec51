/*
 * Action1 that captures an adapter and a BleStep and hands each byte array it receives to
 * DefaultDeviceAdapter.notifyStepReadComplete along with those two values.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class StepReadOnNext implements Action1 {
    /**
     * The same adapter goes to the static helper on every call, since the helper takes it as an
     * argument.
     */
    private final DefaultDeviceAdapter adapter;
    private final BleStep step;

    private StepReadOnNext(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.adapter = defaultDeviceAdapter;
        this.step = bleStep;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new StepReadOnNext(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // The BleStep is fixed at creation and shared by every call. Each value must be a byte
        // array, or the cast throws.
        DefaultDeviceAdapter.notifyStepReadComplete(this.adapter, this.step, (byte[]) obj);
    }
}
