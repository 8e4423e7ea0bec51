package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$19 implements Func1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$19(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Func1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$19(defaultDeviceAdapter, uuid);
    }

    public Object call(Object obj) {
        // Maps each written byte array to a new value through the adapter helper. A null result is
        // passed on downstream as is.
        return DefaultDeviceAdapter._lambda$writeCharacteristic$24(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
