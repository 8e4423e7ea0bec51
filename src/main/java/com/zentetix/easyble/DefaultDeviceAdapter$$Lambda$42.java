package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$42 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$42(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$42(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // The UUID captured at creation is reused for every emitted byte array. Non-array values
        // fail at the cast.
        DefaultDeviceAdapter._lambda$readCharacteristic$47(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
