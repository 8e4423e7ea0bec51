package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$43 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$43(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$43(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // This is an error handler: the value is cast to Throwable and passed with the captured
        // UUID, so other types throw ClassCastException.
        DefaultDeviceAdapter._lambda$readCharacteristic$48(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
