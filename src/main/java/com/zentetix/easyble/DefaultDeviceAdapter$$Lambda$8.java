package com.zentetix.easyble;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$8 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$8(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$8(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // This is an error handler with only the adapter captured. The value must be a Throwable
        // or the cast throws.
        DefaultDeviceAdapter._lambda$enableIndicator$13(this.arg$1, (Throwable) obj);
    }
}
