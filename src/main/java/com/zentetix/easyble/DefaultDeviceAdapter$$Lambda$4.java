package com.zentetix.easyble;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$4 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$4(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$4(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // This is an error handler with only the adapter captured. The value is cast to Throwable,
        // so other types throw ClassCastException.
        DefaultDeviceAdapter._lambda$enableNotification$6(this.arg$1, (Throwable) obj);
    }
}
