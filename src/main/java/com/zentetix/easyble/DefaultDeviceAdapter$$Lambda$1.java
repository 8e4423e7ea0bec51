package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

/**
 * Maps each emitted RxBleConnection through the enableNotification helper. Both arrays are held by
 * reference, so later changes to their elements show up here.
 */
final /* synthetic */ class DefaultDeviceAdapter$$Lambda$1 implements Func1 {
    private final DefaultDeviceAdapter arg$1;
    private final UUID[] arg$2;
    private final Observable[] arg$3;

    private DefaultDeviceAdapter$$Lambda$1(DefaultDeviceAdapter defaultDeviceAdapter, UUID[] uuidArr, Observable[] observableArr) {
        this.arg$1 = defaultDeviceAdapter;
        this.arg$2 = uuidArr;
        this.arg$3 = observableArr;
    }

    public static Func1 lambdaFactory$(DefaultDeviceAdapter defaultDeviceAdapter, UUID[] uuidArr, Observable[] observableArr) {
        return new DefaultDeviceAdapter$$Lambda$1(defaultDeviceAdapter, uuidArr, observableArr);
    }

    public Object call(Object obj) {
        return DefaultDeviceAdapter._lambda$enableNotification$3(this.arg$1, this.arg$2, this.arg$3, (RxBleConnection) obj);
    }
}
