package com.zentetix.easyble;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$24 implements Func1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;
    private final int arg$3;
    private final TimeUnit arg$4;

    private DefaultDeviceAdapter$$Lambda$24(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid, int i, TimeUnit timeUnit) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
        this.arg$3 = i;
        this.arg$4 = timeUnit;
    }

    /**
     * The int and TimeUnit are fixed when the factory runs. Every emitted byte array is mapped
     * with the same UUID, count and unit, e.g. 5 and SECONDS.
     */
    public static Func1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid, int i, TimeUnit timeUnit) {
        return new DefaultDeviceAdapter$$Lambda$24(defaultDeviceAdapter, uuid, i, timeUnit);
    }

    public Object call(Object obj) {
        return DefaultDeviceAdapter._lambda$writeCharacteristic$29(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (byte[]) obj);
    }
}
