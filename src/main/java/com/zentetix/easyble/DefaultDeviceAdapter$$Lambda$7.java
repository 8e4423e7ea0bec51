package com.zentetix.easyble;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$7 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$7(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$7(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Each emitted PairData goes to the adapter captured at creation. A value of another type
        // fails at the cast.
        DefaultDeviceAdapter._lambda$enableIndicator$12(this.arg$1, (DefaultDeviceAdapter.PairData) obj);
    }
}
