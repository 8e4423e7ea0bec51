package com.zentetix.easyble;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$13 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$13(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$13(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // A second success callback bound to one step. It sits alongside Lambda$12 and passes each
        // byte array on with the step unchanged.
        DefaultDeviceAdapter._lambda$writeCharacteristic$18(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
