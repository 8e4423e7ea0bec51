package com.zentetix.easyble;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$3 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$3(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$3(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // A second handler for PairData items. It is distinct from Lambda$2, and each one forwards
        // to its own helper in the adapter.
        DefaultDeviceAdapter._lambda$enableNotification$5(this.arg$1, (DefaultDeviceAdapter.PairData) obj);
    }
}
