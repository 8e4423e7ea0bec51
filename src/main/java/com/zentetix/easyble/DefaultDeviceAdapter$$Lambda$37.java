package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$37 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$37(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$37(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // This is an error handler: the value is cast to Throwable, and any other type throws
        // ClassCastException. The captured UUID comes along.
        DefaultDeviceAdapter._lambda$writeCharacteristic$42(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
