package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$27 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$27(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$27(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Error callback keyed by UUID. Only the captured UUID shows which characteristic failed,
        // because the adapter passed to it is the same every time.
        DefaultDeviceAdapter._lambda$writeCharacteristic$32(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
