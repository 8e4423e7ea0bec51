package com.zentetix.easyble;

import rx.Observable;
import rx.functions.Func1;

final class DefaultDeviceAdapter$$Lambda$48 implements Func1 {
    private static final DefaultDeviceAdapter$$Lambda$48 instance;

    private DefaultDeviceAdapter$$Lambda$48() {
    }

    static {
        instance = new DefaultDeviceAdapter$$Lambda$48();
    }

    /**
     * This captures nothing, so one shared instance, created when the class loads, serves every
     * caller.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }

    public Object call(Object obj) {
        return DefaultDeviceAdapter._lambda$null$1((Observable) obj);
    }
}
