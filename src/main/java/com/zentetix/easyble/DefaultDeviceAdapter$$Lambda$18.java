package com.zentetix.easyble;

import rx.functions.Action0;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$18 implements Action0 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$18(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action0 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$18(defaultDeviceAdapter, bleStep);
    }

    public void call() {
        // Completion callback with no value. It can only report which step finished, because
        // Action0 receives nothing from the stream itself.
        DefaultDeviceAdapter._lambda$writeCharacteristic$23(this.arg$1, this.arg$2);
    }
}
