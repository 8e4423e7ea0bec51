/*
 * Acts as the flatMap step of the indication chain. For each connection the shared stream emits,
 * setUpIndications builds one indication stream per UUID and merges them.
 */
package com.zentetix.easyble;

import com.polidea.rxandroidble.RxBleConnection;

import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

final class IndicationFlatMap implements Func1 {
    private final DefaultDeviceAdapter adapter;
    private final UUID[] uuids;
    private final Observable[] observables;

    /**
     * Both arrays are stored by reference, not copied, so changes made to their elements after
     * creation are visible to later calls. The input must be an RxBleConnection.
     */
    private IndicationFlatMap(DefaultDeviceAdapter defaultDeviceAdapter, UUID[] uuidArr, Observable[] observableArr) {
        this.adapter = defaultDeviceAdapter;
        this.uuids = uuidArr;
        this.observables = observableArr;
    }

    public static Func1 of(DefaultDeviceAdapter defaultDeviceAdapter, UUID[] uuidArr, Observable[] observableArr) {
        return new IndicationFlatMap(defaultDeviceAdapter, uuidArr, observableArr);
    }

    /**
     * The returned merged stream is what flatMap subscribes to. Its PairData items become the
     * chain's output, and its error ends the chain.
     */
    public Object call(Object obj) {
        return DefaultDeviceAdapter.setUpIndications(this.adapter, this.uuids, this.observables, (RxBleConnection) obj);
    }
}
