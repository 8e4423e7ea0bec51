/*
 * Serves as the subscriber of the indication chain. Each packet, already seen by processData, goes
 * to notifyIndicationParsed, which sends parseData's non-null result to every listener as
 * BLE_DATA_TPYE_SINGLE.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class IndicationOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;

    private IndicationOnNext(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new IndicationOnNext(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Each emitted PairData goes to the adapter captured at creation. A value of another type
        // fails at the cast.
        DefaultDeviceAdapter.notifyIndicationParsed(this.adapter, (DefaultDeviceAdapter.PairData) obj);
    }
}
