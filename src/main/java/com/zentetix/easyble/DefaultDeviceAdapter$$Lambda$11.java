package com.zentetix.easyble;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$11 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$11(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$11(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Error callback for the connection state stream. It holds only the adapter, so each
        // adapter needs its own instance.
        DefaultDeviceAdapter._lambda$setupConnectionStateChange$16(this.arg$1, (Throwable) obj);
    }
}
