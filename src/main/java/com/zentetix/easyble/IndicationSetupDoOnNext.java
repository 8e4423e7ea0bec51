/*
 * Logs the UUID each time RxAndroidBle hands back an indication stream after setting up indication
 * on a characteristic.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.Observable;
import rx.functions.Action1;

final class IndicationSetupDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private IndicationSetupDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Holds the UUID as well as the adapter, so setUpIndications creates one instance per
     * characteristic and each logs its own UUID.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new IndicationSetupDoOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Each emitted value must itself be an Observable, or the cast throws. The call forwards
        // it with the captured adapter and UUID.
        DefaultDeviceAdapter.logIndicationSetUp(this.adapter, this.uuid, (Observable) obj);
    }
}
