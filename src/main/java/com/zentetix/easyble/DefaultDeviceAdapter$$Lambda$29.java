package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$29 implements Func1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID arg$2;

    private DefaultDeviceAdapter$$Lambda$29(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuid;
    }

    public static Func1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new DefaultDeviceAdapter$$Lambda$29(defaultDeviceAdapter, uuid);
    }

    public Object call(Object obj) {
        // Maps each byte array to a new value for the captured UUID. A null from the helper is
        // passed on downstream unchanged.
        return DefaultDeviceAdapter._lambda$writeCharacteristic$34(this.arg$1, this.arg$2, (byte[]) obj);
    }
}
