package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$41 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$41(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$41(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Each value is cast to byte[] and passed with the captured UUID. A wrong element type
        // throws ClassCastException before the adapter runs.
        DefaultDeviceAdapter._lambda$readCharacteristic$46(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
