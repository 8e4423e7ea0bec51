package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action0;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$33 implements Action0 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$33(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action0 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$33(defaultDeviceAdapter, uuid);
    }

    public void call() {
        // Completion callback for the UUID-keyed write. It runs without a value after the stream
        // ends normally, never after an error.
        DefaultDeviceAdapter._lambda$writeCharacteristic$38(this.arg$1, this.arg$2);
    }
}
