package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$20 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$20(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$20(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Byte array callback for one characteristic UUID. The UUID field is final, so one
        // instance never switches to another characteristic.
        DefaultDeviceAdapter._lambda$writeCharacteristic$25(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
