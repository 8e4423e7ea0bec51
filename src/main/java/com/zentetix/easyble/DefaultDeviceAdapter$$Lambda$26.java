package com.zentetix.easyble;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$26 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$26(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$26(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Step-bound byte array callback. The step reference is shared, not copied, so any change
        // to that step object is seen here.
        DefaultDeviceAdapter._lambda$writeCharacteristic$31(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
