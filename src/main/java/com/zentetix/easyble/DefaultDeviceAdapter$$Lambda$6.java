package com.zentetix.easyble;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$6 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$6(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$6(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // The value is cast to DefaultDeviceAdapter.PairData, so any other type throws
        // ClassCastException. Only the adapter is captured.
        DefaultDeviceAdapter._lambda$enableIndicator$11(this.arg$1, (DefaultDeviceAdapter.PairData) obj);
    }
}
