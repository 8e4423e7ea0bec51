package com.zentetix.easyble;

import java.util.UUID;

import rx.Observable;
import rx.functions.Action1;

final class DefaultDeviceAdapter$$Lambda$44 implements Action1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$44(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$44(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Each emitted value must itself be an Observable, or the cast throws. The call forwards
        // it with the captured adapter and UUID.
        DefaultDeviceAdapter._lambda$null$7(this.arg$1, this.arg$2, (Observable) obj);
    }
}
