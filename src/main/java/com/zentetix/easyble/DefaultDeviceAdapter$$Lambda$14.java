package com.zentetix.easyble;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$14 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final BleStep arg$2;

    private DefaultDeviceAdapter$$Lambda$14(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = bleStep;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, BleStep bleStep) {
        return new DefaultDeviceAdapter$$Lambda$14(defaultDeviceAdapter, bleStep);
    }

    public void call(Object obj) {
        // Error callback bound to one step. The Throwable is passed on unchanged, so handling and
        // logging happen only in the adapter helper.
        DefaultDeviceAdapter._lambda$writeCharacteristic$19(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
