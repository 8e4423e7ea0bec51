/*
 * Func1 that fixes an adapter, a UUID array and an Observable array, then for each RxBleConnection
 * returns what DefaultDeviceAdapter.setUpNotifications yields for those three values plus the
 * connection.
 */
package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps each emitted RxBleConnection through the enableNotification helper. Both arrays are held by
 * reference, so later changes to their elements show up here.
 */
final class NotificationFlatMap implements Func1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID[] uuids;
    private final Observable[] observables;

    private NotificationFlatMap(DefaultDeviceAdapter defaultDeviceAdapter, UUID[] uuidArr, Observable[] observableArr) {
        this.adapter = defaultDeviceAdapter;
        this.uuids = uuidArr;
        this.observables = observableArr;
    }

    public static Func1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID[] uuidArr, Observable[] observableArr) {
        return new NotificationFlatMap(defaultDeviceAdapter, uuidArr, observableArr);
    }

    /**
     * The input must be an RxBleConnection, or the cast throws ClassCastException before
     * setUpNotifications is reached; the same instance can be called for several connections.
     */
    public Object call(Object obj) {
        return DefaultDeviceAdapter.setUpNotifications(this.adapter, this.uuids, this.observables, (RxBleConnection) obj);
    }
}
