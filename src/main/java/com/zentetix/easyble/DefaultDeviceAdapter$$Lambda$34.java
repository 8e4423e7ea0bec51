package com.zentetix.easyble;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

final class DefaultDeviceAdapter$$Lambda$34 implements Func1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;
    private final int arg$3;
    private final TimeUnit arg$4;

    private DefaultDeviceAdapter$$Lambda$34(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid, int timeout, TimeUnit timeUnit) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
        this.arg$3 = timeout;
        this.arg$4 = timeUnit;
    }

    public static Func1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid, int timeout, TimeUnit timeUnit) {
        return new DefaultDeviceAdapter$$Lambda$34(defaultDeviceAdapter, uuid, timeout, timeUnit);
    }

    public Object call(Object obj) {
        // The emitted value must be a byte array or a ClassCastException is thrown. The adapter,
        // UUID, timeout and unit captured at creation go with every call.
        return DefaultDeviceAdapter._lambda$writeCharacteristic$39(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (byte[]) obj);
    }
}
