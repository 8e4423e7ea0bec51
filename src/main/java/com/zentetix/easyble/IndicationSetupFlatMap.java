/*
 * Stateless raw Func1 that casts each incoming value to Observable and returns whatever
 * DefaultDeviceAdapter.flattenIndication produces for it, so one shared instance can serve every
 * caller.
 */
package com.zentetix.easyble;

import rx.Observable;
import rx.functions.Func1;

final class IndicationSetupFlatMap implements Func1 {
    private static final IndicationSetupFlatMap instance;

    private IndicationSetupFlatMap() {
    }

    static {
        instance = new IndicationSetupFlatMap();
    }

    /**
     * This holds no state, so every call returns the one instance built when the class loads.
     */
    public static Func1 of() {
        return instance;
    }

    public Object call(Object obj) {
        return DefaultDeviceAdapter.flattenIndication((Observable) obj);
    }
}
