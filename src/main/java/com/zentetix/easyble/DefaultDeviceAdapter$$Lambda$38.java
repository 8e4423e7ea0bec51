package com.zentetix.easyble;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$38 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$38(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$38(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Each value is cast to byte[] and passed with the BleStep captured at creation. A wrong
        // element type throws ClassCastException.
        DefaultDeviceAdapter._lambda$readCharacteristic$43(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
