/*
 * Func1 that fixes an adapter, a UUID, an int timeout and a TimeUnit, and for each byte array
 * returns what DefaultDeviceAdapter.readStepTimedRequestResponse gives for all five values.
 */
package com.zentetix.easyble;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

final class StepTimedRequestFlatMap implements Func1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;
    /**
     * Stored as given with no range check, so zero or negative values reach the helper unchanged.
     */
    private final int timeout;
    private final TimeUnit timeUnit;

    private StepTimedRequestFlatMap(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid, int timeout, TimeUnit timeUnit) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    /**
     * The int and TimeUnit are fixed when the factory runs. Every emitted byte array is mapped
     * with the same UUID, count and unit, e.g. 5 and SECONDS.
     */
    public static Func1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid, int timeout, TimeUnit timeUnit) {
        return new StepTimedRequestFlatMap(defaultDeviceAdapter, uuid, timeout, timeUnit);
    }

    /**
     * A non-array input throws ClassCastException before the helper runs.
     */
    public Object call(Object obj) {
        return DefaultDeviceAdapter.readStepTimedRequestResponse(this.adapter, this.uuid, this.timeout, this.timeUnit, (byte[]) obj);
    }
}
