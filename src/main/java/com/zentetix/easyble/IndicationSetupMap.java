/*
 * Func1 that binds one DefaultDeviceAdapter and one UUID, then turns each incoming byte array into
 * the value DefaultDeviceAdapter.toIndicationPairData returns for that adapter, UUID and array.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

final class IndicationSetupMap implements Func1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private IndicationSetupMap(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Each call builds a new instance, so different UUIDs never share one.
     */
    public static Func1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new IndicationSetupMap(defaultDeviceAdapter, uuid);
    }

    public Object call(Object obj) {
        // The result of the adapter method is returned as this function's output. The input must
        // be a byte array or the cast throws.
        return DefaultDeviceAdapter.toIndicationPairData(this.adapter, this.uuid, (byte[]) obj);
    }
}
