package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$17 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$17(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$17(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Error callback for the UUID-keyed write. Any Throwable reaching here ends that stream,
        // and only the captured UUID identifies which write failed.
        DefaultDeviceAdapter._lambda$writeCharacteristic$22(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
