package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

final class DefaultDeviceAdapter$$Lambda$46 implements Func1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$46(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Func1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$46(defaultDeviceAdapter, uuid);
    }

    public Object call(Object obj) {
        // The result of the adapter method is returned as this function's output. The input must
        // be a byte array or the cast throws.
        return DefaultDeviceAdapter._lambda$null$9(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
