package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$31 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$31(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$31(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // A further byte array callback on the same UUID-keyed path. It forwards each emission
        // without looking at its contents.
        DefaultDeviceAdapter._lambda$writeCharacteristic$36(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
