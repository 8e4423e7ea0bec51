package com.zentetix.easyble;

import java.util.UUID;

import rx.Observable;
import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$47 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$47(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$47(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // The received value is cast to Observable and forwarded with the captured UUID. Any other
        // type throws ClassCastException.
        DefaultDeviceAdapter._lambda$null$0(this.arg$1, this.arg$2, (Observable) obj);
    }
}
