/*
 * Action1 keyed by a UUID: it binds an adapter and that UUID and passes every byte array it
 * receives, with both, to DefaultDeviceAdapter.logStepTimedRequestResponse.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class StepTimedRequestDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private StepTimedRequestDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Unlike StepTimedRequestFlatMap, this captures no timeout or TimeUnit, only the adapter and
     * UUID.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new StepTimedRequestDoOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Byte array callback for the UUID-keyed path. Its work happens in the adapter helper,
        // with this instance holding only the captured values.
        DefaultDeviceAdapter.logStepTimedRequestResponse(this.adapter, this.uuid, (byte[]) obj);
    }
}
