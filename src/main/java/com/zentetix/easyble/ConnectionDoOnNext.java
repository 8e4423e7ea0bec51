/*
 * Stores each connection that the connection stream emits into its adapter, so that later writes
 * and reads on the adapter have a connection to use.
 */
package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import rx.functions.Action1;

final class ConnectionDoOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;

    private ConnectionDoOnNext(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    /**
     * Returns a fresh instance bound to the given adapter.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new ConnectionDoOnNext(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Each value is cast to RxBleConnection and handed to the captured adapter. Any other type
        // throws ClassCastException.
        DefaultDeviceAdapter.keepConnection(this.adapter, (RxBleConnection) obj);
    }
}
