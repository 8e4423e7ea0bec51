/*
 * Func1 that binds an adapter and a UUID and returns, for each incoming byte array, whatever
 * DefaultDeviceAdapter.readStepRequestResponse produces for that adapter, UUID and array.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Func1;

final class StepRequestFlatMap implements Func1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private StepRequestFlatMap(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Returns a new instance per call; the UUID given here is used for every array that instance
     * maps.
     */
    public static Func1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new StepRequestFlatMap(defaultDeviceAdapter, uuid);
    }

    public Object call(Object obj) {
        // Maps each written byte array to a new value through the adapter helper. A null result is
        // passed on downstream as is.
        return DefaultDeviceAdapter.readStepRequestResponse(this.adapter, this.uuid, (byte[]) obj);
    }
}
