/*
 * Routes an error from an adapter's connection-state stream to logConnectionStateError, which only
 * logs it. After an error the stream has ended, so later states no longer reach the listeners.
 */
package com.zentetix.easyble;

import rx.functions.Action1;

final class ConnectionStateOnError implements Action1 {
    private final DefaultDeviceAdapter adapter;

    private ConnectionStateOnError(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new ConnectionStateOnError(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Error callback for the connection state stream. It holds only the adapter, so each
        // adapter needs its own instance.
        DefaultDeviceAdapter.logConnectionStateError(this.adapter, (Throwable) obj);
    }
}
