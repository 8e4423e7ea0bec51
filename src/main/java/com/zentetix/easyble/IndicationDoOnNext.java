/*
 * Hands each indication packet to the adapter's processData as the indication chain's doOnNext
 * step. This happens before IndicationOnNext passes the same packet on to parseData.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class IndicationDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;

    private IndicationDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    /**
     * Returns a fresh instance for the given adapter.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new IndicationDoOnNext(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // The value is cast to DefaultDeviceAdapter.PairData, so any other type throws
        // ClassCastException. Only the adapter is captured.
        DefaultDeviceAdapter.processIndication(this.adapter, (DefaultDeviceAdapter.PairData) obj);
    }
}
