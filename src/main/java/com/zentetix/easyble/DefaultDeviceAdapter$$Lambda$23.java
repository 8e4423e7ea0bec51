package com.zentetix.easyble;

import rx.functions.Action0;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$23 implements Action0 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$23(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action0 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$23(defaultDeviceAdapter, bleStep);
    }

    public void call() {
        // Completion callback for a step-bound write. It fires at most once per subscription and
        // carries no data, only the step.
        DefaultDeviceAdapter._lambda$writeCharacteristic$28(this.arg$1, this.arg$2);
    }
}
