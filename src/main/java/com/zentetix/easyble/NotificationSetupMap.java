/*
 * Func1 holding one adapter and one UUID that converts each incoming byte array into the value of
 * DefaultDeviceAdapter.toNotificationPairData for that adapter, UUID and array.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

final class NotificationSetupMap implements Func1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private NotificationSetupMap(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Returns a fresh instance each time; no instance is cached or shared.
     */
    public static Func1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new NotificationSetupMap(defaultDeviceAdapter, uuid);
    }

    public Object call(Object obj) {
        // This maps each byte array to whatever the adapter method returns, using the UUID fixed
        // at creation. Non-array input throws.
        return DefaultDeviceAdapter.toNotificationPairData(this.adapter, this.uuid, (byte[]) obj);
    }
}
