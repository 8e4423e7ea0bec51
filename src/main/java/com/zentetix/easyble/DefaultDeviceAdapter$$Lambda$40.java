package com.zentetix.easyble;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$40 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$40(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$40(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // This is an error handler for a read: the value is cast to Throwable and passed with the
        // BleStep captured at creation.
        DefaultDeviceAdapter._lambda$readCharacteristic$45(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
