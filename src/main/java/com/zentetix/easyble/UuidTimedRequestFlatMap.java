/*
 * Func1 that fixes an adapter, a UUID, an int timeout and a TimeUnit, then for each byte array
 * returns the value of DefaultDeviceAdapter.readUuidTimedRequestResponse for all five.
 */
package com.zentetix.easyble;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

final class UuidTimedRequestFlatMap implements Func1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;
    /**
     * Kept as given with no range check, so zero or negative counts reach the helper unchanged.
     */
    private final int timeout;
    private final TimeUnit timeUnit;

    private UuidTimedRequestFlatMap(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid, int timeout, TimeUnit timeUnit) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    /**
     * For example, of(adapter, uuid, 5, SECONDS) maps every array with the pair 5 and SECONDS.
     */
    public static Func1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid, int timeout, TimeUnit timeUnit) {
        return new UuidTimedRequestFlatMap(defaultDeviceAdapter, uuid, timeout, timeUnit);
    }

    public Object call(Object obj) {
        // The emitted value must be a byte array or a ClassCastException is thrown. The adapter,
        // UUID, timeout and unit captured at creation go with every call.
        return DefaultDeviceAdapter.readUuidTimedRequestResponse(this.adapter, this.uuid, this.timeout, this.timeUnit, (byte[]) obj);
    }
}
