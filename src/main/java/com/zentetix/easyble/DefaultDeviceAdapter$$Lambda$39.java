package com.zentetix.easyble;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$39 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$39(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$39(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // The BleStep is fixed at creation and shared by every call. Each value must be a byte
        // array, or the cast throws.
        DefaultDeviceAdapter._lambda$readCharacteristic$44(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
