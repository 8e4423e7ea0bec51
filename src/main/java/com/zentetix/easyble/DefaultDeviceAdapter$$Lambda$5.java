package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

final class DefaultDeviceAdapter$$Lambda$5 implements Func1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID[] arg$2;
    private final Observable[] arg$3;

    /**
     * Both arrays are stored by reference, not copied, so changes made to their elements after
     * creation are visible to later calls. The input must be an RxBleConnection.
     */
    private DefaultDeviceAdapter$$Lambda$5(DefaultDeviceAdapter defaultDeviceAdapter, UUID[] uuidArr, Observable[] observableArr) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuidArr;
        this.arg$3 = observableArr;
    }

    public static Func1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID[] uuidArr, Observable[] observableArr) {
        return new DefaultDeviceAdapter$$Lambda$5(defaultDeviceAdapter, uuidArr, observableArr);
    }

    public Object call(Object obj) {
        return DefaultDeviceAdapter._lambda$enableIndicator$10(this.arg$1, this.arg$2, this.arg$3, (RxBleConnection) obj);
    }
}
