package com.zentetix.easyble;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$12 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$12(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$12(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Success callback for a step's write. The step is fixed when the factory runs, so every
        // emitted byte array reports against that same step.
        DefaultDeviceAdapter._lambda$writeCharacteristic$17(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
