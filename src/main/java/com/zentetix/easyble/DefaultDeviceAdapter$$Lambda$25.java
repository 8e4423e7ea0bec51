package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$25 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$25(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$25(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Byte array callback for the UUID-keyed path. Its work happens in the adapter helper,
        // with this instance holding only the captured values.
        DefaultDeviceAdapter._lambda$writeCharacteristic$30(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
