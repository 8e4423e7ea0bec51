package com.zentetix.easyble;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$2 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$2(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$2(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Handles each PairData from the notification setup. Items of any other type fail the cast
        // with ClassCastException.
        DefaultDeviceAdapter._lambda$enableNotification$4(this.arg$1, (DefaultDeviceAdapter.PairData) obj);
    }
}
