package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$32 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$32(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$32(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Error callback for this write path. A Throwable that is not handled in the helper stops
        // further callbacks on the stream.
        DefaultDeviceAdapter._lambda$writeCharacteristic$37(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
