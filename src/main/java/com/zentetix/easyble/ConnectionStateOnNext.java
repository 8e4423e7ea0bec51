/*
 * Forwards each connection state of a device to its adapter's onConnectionStateChange. On
 * DISCONNECTED that method tears down the adapter's subscriptions, and for every state it tells
 * all listeners.
 */
package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import rx.functions.Action1;

final class ConnectionStateOnNext implements Action1 {
    private final DefaultDeviceAdapter adapter;

    private ConnectionStateOnNext(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.adapter = defaultDeviceAdapter;
    }

    /**
     * Captures only the adapter, so setupConnectionStateChange makes one instance for each
     * subscription.
     */
    public static Action1 of(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new ConnectionStateOnNext(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Receives every connection state change. An item that is not an RxBleConnectionState
        // fails this cast with ClassCastException before the adapter sees it.
        DefaultDeviceAdapter.onConnectionStateChange(this.adapter, (RxBleConnection.RxBleConnectionState) obj);
    }
}
