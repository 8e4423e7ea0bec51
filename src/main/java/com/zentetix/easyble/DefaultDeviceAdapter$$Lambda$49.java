package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

final class DefaultDeviceAdapter$$Lambda$49 implements Func1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$49(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Func1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$49(defaultDeviceAdapter, uuid);
    }

    public Object call(Object obj) {
        // This maps each byte array to whatever the adapter method returns, using the UUID fixed
        // at creation. Non-array input throws.
        return DefaultDeviceAdapter._lambda$null$2(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
