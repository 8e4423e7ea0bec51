package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$30 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$30(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$30(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Byte array callback for one characteristic UUID. It is fixed at creation, so a different
        // characteristic needs a new instance.
        DefaultDeviceAdapter._lambda$writeCharacteristic$35(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
