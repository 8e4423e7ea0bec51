package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$16 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$16(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$16(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Another byte array callback for the same UUID-keyed write path. It is a separate
        // instance, so both callbacks must be wired to run.
        DefaultDeviceAdapter._lambda$writeCharacteristic$21(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
