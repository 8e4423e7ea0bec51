package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$36 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$36(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$36(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // The value is cast to byte[], so another element type fails with ClassCastException. The
        // captured adapter and UUID stay fixed across calls.
        DefaultDeviceAdapter._lambda$writeCharacteristic$41(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
