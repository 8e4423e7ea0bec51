package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action0;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$28 implements Action0 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$28(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action0 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$28(defaultDeviceAdapter, uuid);
    }

    public void call() {
        // Completion callback keyed by UUID, not by step. It receives no value and forwards only
        // the captured UUID to the adapter.
        DefaultDeviceAdapter._lambda$writeCharacteristic$33(this.arg$1, this.arg$2);
    }
}
