/*
 * Handles the error path of the indication chain by logging the Throwable. When it runs, the chain
 * has ended, and no more indication packets arrive until connect() builds a new chain.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class IndicationOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;

    private IndicationOnError(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new IndicationOnError(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // This is an error handler with only the adapter captured. The value must be a Throwable
        // or the cast throws.
        DefaultDeviceAdapter.logIndicationError(this.adapter, (Throwable) obj);
    }
}
