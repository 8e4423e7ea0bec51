package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$15 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$15(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$15(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Byte array callback keyed by characteristic UUID rather than by step. The UUID is fixed
        // at creation and reused for every emitted item.
        DefaultDeviceAdapter._lambda$writeCharacteristic$20(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
