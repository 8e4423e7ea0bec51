package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import rx.functions.Action1;

final /* synthetic */ class DefaultDeviceAdapter$$Lambda$10 implements Action1 {
    private final DefaultDeviceAdapter arg$1;

    private DefaultDeviceAdapter$$Lambda$10(DefaultDeviceAdapter defaultDeviceAdapter) {
        this.arg$1 = defaultDeviceAdapter;
    }

    public static Action1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter) {
        return new DefaultDeviceAdapter$$Lambda$10(defaultDeviceAdapter);
    }

    public void call(Object obj) {
        // Receives every connection state change. An item that is not an RxBleConnectionState
        // fails this cast with ClassCastException before the adapter sees it.
        DefaultDeviceAdapter._lambda$setupConnectionStateChange$15(this.arg$1, (RxBleConnection.RxBleConnectionState) obj);
    }
}
