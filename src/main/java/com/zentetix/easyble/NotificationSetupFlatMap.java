/*
 * Stateless raw Func1 that casts each input to Observable and returns the result of
 * DefaultDeviceAdapter.flattenNotification for it; a non-Observable input throws
 * ClassCastException.
 */
package com.zentetix.easyble;

import rx.Observable;
import rx.functions.Func1;

final class NotificationSetupFlatMap implements Func1 {
    private static final NotificationSetupFlatMap instance;

    private NotificationSetupFlatMap() {
    }

    static {
        instance = new NotificationSetupFlatMap();
    }

    /**
     * This captures nothing, so one shared instance, created when the class loads, serves every
     * caller.
     */
    public static Func1 of() {
        return instance;
    }

    public Object call(Object obj) {
        return DefaultDeviceAdapter.flattenNotification((Observable) obj);
    }
}
