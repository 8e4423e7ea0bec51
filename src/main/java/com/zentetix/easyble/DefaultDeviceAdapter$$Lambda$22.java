package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$22 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$22(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$22(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Error callback for a UUID-keyed write. The Throwable is forwarded without wrapping,
        // together with the UUID that was captured.
        DefaultDeviceAdapter._lambda$writeCharacteristic$27(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
