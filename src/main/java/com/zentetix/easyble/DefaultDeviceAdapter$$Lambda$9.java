package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$9 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$9(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$9(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Each value is cast to RxBleConnection and handed to the captured adapter. Any other type
        // throws ClassCastException.
        DefaultDeviceAdapter._lambda$setupConnection$14(this.arg$1, (RxBleConnection) obj);
    }
}
