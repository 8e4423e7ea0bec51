package com.zentetix.easyble;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$21 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$21(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$21(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Step-bound success callback on a later write path. Each emission is tied to the step
        // captured when the factory ran.
        DefaultDeviceAdapter._lambda$writeCharacteristic$26(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
