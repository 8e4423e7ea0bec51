package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$35 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$35(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$35(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Each emitted value is cast to byte[], so any other type throws ClassCastException. Every
        // call reuses the UUID captured at creation.
        DefaultDeviceAdapter._lambda$writeCharacteristic$40(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
