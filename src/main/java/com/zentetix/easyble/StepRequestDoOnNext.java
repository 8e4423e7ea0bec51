/*
 * Action1 keyed by a UUID rather than a BleStep: it binds an adapter and that UUID and passes each
 * byte array to DefaultDeviceAdapter.logStepRequestResponse with both.
 */
package com.zentetix.easyble;

import java.util.UUID;

import rx.functions.Action1;

final class StepRequestDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID uuid;

    private StepRequestDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        this.adapter = defaultDeviceAdapter;
        this.uuid = uuid;
    }

    /**
     * Only wraps the constructor; each call returns a new instance.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID uuid) {
        return new StepRequestDoOnNext(defaultDeviceAdapter, uuid);
    }

    public void call(Object obj) {
        // Byte array callback for one characteristic UUID. The UUID field is final, so one
        // instance never switches to another characteristic.
        DefaultDeviceAdapter.logStepRequestResponse(this.adapter, this.uuid, (byte[]) obj);
    }
}
