package com.zentetix.easyble;

import rx.Observable;
import rx.functions.Func1;

final class DefaultDeviceAdapter$$Lambda$45 implements Func1 {
    private static final DefaultDeviceAdapter$$Lambda$45 instance;

    private DefaultDeviceAdapter$$Lambda$45() {
    }

    static {
        instance = new DefaultDeviceAdapter$$Lambda$45();
    }

    /**
     * This holds no state, so every call returns the one instance built when the class loads.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }

    public Object call(Object obj) {
        return DefaultDeviceAdapter._lambda$null$8((Observable) obj);
    }
}
