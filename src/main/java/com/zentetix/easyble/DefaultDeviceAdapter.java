/*
 * Drives one device connection on RxAndroidBle. connect() subscribes the state observer, builds
 * the shared connection observable, then subscribes the notification and indication chains, which
 * need that observable. Both chains flatMap the shared connection into merged per-characteristic
 * streams and hand each packet first to processData, then through parseData to BleCenterManager's
 * listeners. The connection caught upstream of the sharing step is kept for writes and reads; it
 * is null before the first connection and after DISCONNECTED. disconnect() clears the chains, and
 * the DISCONNECTED state that follows stops the state observer and releases the adapter from
 * BleCenterManager.
 */
package com.zentetix.easyble;

import android.util.Log;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A DeviceAdapter on RxAndroidBle: one shared connection to mBleDevice, the notifications and
 * indications of the subclass's characteristics, whose packets go to processData and parseData,
 * and connection states passed on to BleCenterManager's listeners.
 * <p>
 * The static methods below are the bodies of the Rx functions and actions the methods here create
 * through their of(): one small class each, named by the stream it serves and its place there
 * (NotificationFlatMap, NotificationDoOnNext, NotificationOnNext, NotificationOnError, ...).
 */
public abstract class DefaultDeviceAdapter<T> extends DeviceAdapter<T> {

    private static final String TAG = "DefaultDeviceAdapter";

    /**
     * Rebuilt on each connect(). ConnectionSharingAdapter lets the notification and indication
     * chains share one connection instead of opening two.
     */
    private Observable<RxBleConnection> mConnectionObservable;
    /**
     * Null until the connection stream emits. writeCharacteristic and the request and read helpers
     * therefore need an established connection.
     */
    private RxBleConnection mRxBleConnection;
    /**
     * Kept apart from mSubscriptions so that disconnect()'s clear leaves it running to receive
     * DISCONNECTED.
     */
    private Subscription mStateSubscription;
    /**
     * CompositeSubscription.clear unsubscribes everything but leaves the composite usable, so a
     * later connect() can add new chains to it.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public DefaultDeviceAdapter(BleCenterManager bleCenterManager) {
        super(bleCenterManager);
    }

    /**
     * A packet from a notification or indication, with its characteristic.
     */
    static class PairData {
        /**
         * Tells parseData and processData which characteristic the bytes came from.
         */
        final UUID uuid;
        final byte[] data;

        PairData(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    @Override
    void connect() {
        setupConnectionStateChange();
        // Must run before the two enable calls, which chain on mConnectionObservable and would hit
        // null without it.
        setupConnection();
        enableNotification();
        enableIndicator();
    }

    /**
     * Dropping the last subscriber closes the shared connection; the DISCONNECTED state then comes
     * through setupConnectionStateChange.
     */
    @Override
    void disconnect() {
        // Writes still in flight are cancelled too, since writeCharacteristic adds them to the
        // same composite.
        mSubscriptions.clear();
    }

    private void enableNotification() {
        UUID[] uuids = notificationUUIDs();
        // Filled in place by setUpNotifications once a connection arrives, one slot per UUID. With
        // no UUIDs the merge is empty and the chain carries no packets.
        Observable[] observables = new Observable[uuids.length];
        // Subscribing here is what opens the shared connection. Adding the subscription to
        // mSubscriptions lets disconnect() end it.
        mSubscriptions.add(mConnectionObservable
                .flatMap(NotificationFlatMap.of(this, uuids, observables))
                .doOnNext(NotificationDoOnNext.of(this))
                .subscribe(NotificationOnNext.of(this), NotificationOnError.of(this)));
    }

    private void enableIndicator() {
        UUID[] uuids = indicatorUUIDs();
        Observable[] observables = new Observable[uuids.length];
        mSubscriptions.add(mConnectionObservable
                .flatMap(IndicationFlatMap.of(this, uuids, observables))
                .doOnNext(IndicationDoOnNext.of(this))
                .subscribe(IndicationOnNext.of(this), IndicationOnError.of(this)));
    }

    private void setupConnection() {
        // establishConnection(false) connects directly instead of waiting in auto-connect mode.
        // The doOnNext sits before the sharing step, so it runs once per connection however many
        // chains subscribe.
        mConnectionObservable = mBleDevice.getRxBleDevice().establishConnection(false)
                .doOnNext(ConnectionDoOnNext.of(this))
                .compose(new ConnectionSharingAdapter());
    }

    private void setupConnectionStateChange() {
        // Subscribed before any chain opens the connection, so the states of that connection
        // attempt reach the listeners.
        mStateSubscription = mBleDevice.getRxBleDevice().observeConnectionStateChanges()
                .subscribe(ConnectionStateOnNext.of(this), ConnectionStateOnError.of(this));
    }

    @Override
    public void writeCharacteristic(UUID uuid, byte[] data) {
        // Uses the stored connection directly. The outcome reaches listeners through the
        // UuidWrite* helpers below: onInteractComplete with the written bytes, or onInteractError
        // with a null step.
        mSubscriptions.add(mRxBleConnection.writeCharacteristic(uuid, data)
                .doOnNext(UuidWriteDoOnNext.of(this, uuid))
                .subscribe(UuidWriteOnNext.of(this, uuid), UuidWriteOnError.of(this, uuid)));
    }

    /**
     * Protected so subclasses can send their own data. The loop walks a snapshot of the
     * copy-on-write listener list.
     */
    protected void notifyDataComing(BleDevice bleDevice, BleDataType type, Object data) {
        for (BleDeviceListener listener : mBleCenterManager.mListeners) {
            listener.onDataComing(bleDevice, type, data);
        }
    }

    private void notifyParsed(PairData pairData) {
        // A null result means the packet produced nothing for listeners, and it is dropped.
        // processData has already seen it.
        Object parsed = parseData(pairData.uuid, pairData.data);
        if (parsed != null) {
            notifyDataComing(mBleDevice, BleDataType.BLE_DATA_TPYE_SINGLE, parsed);
        }
    }

    private void notifyInteractUpdate(BleStep step) {
        for (BleDeviceListener listener : mBleCenterManager.mListeners) {
            listener.onInteractUpdate(mBleDevice, step);
        }
    }

    private void notifyInteractError(Throwable error, BleStep step) {
        for (BleDeviceListener listener : mBleCenterManager.mListeners) {
            listener.onInteractError(mBleDevice, error, step);
        }
    }

    private void notifyInteractComplete(Object result) {
        for (BleDeviceListener listener : mBleCenterManager.mListeners) {
            listener.onInteractComplete(mBleDevice, result);
        }
    }

    // enableNotification

    static void logNotificationSetUp(DefaultDeviceAdapter adapter, UUID uuid, Observable observable) {
        Log.d(TAG, "notification set up: " + uuid);
    }

    /**
     * Identity: returns the observable unchanged, so flat-mapping with it emits that observable's
     * own items.
     */
    static Observable flattenNotification(Observable observable) {
        return observable;
    }

    static PairData toNotificationPairData(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        return new PairData(uuid, data);
    }

    /**
     * One chain per UUID, in array order. setupNotification emits an inner observable of packets,
     * which is flattened and mapped to a PairData tagged with its UUID. The merge interleaves
     * packets from all characteristics as they arrive, and an error in any one of them ends the
     * whole merged stream.
     */
    static Observable setUpNotifications(DefaultDeviceAdapter adapter, UUID[] uuids, Observable[] observables, RxBleConnection connection) {
        for (int i = 0; i < uuids.length; i++) {
            observables[i] = connection.setupNotification(uuids[i])
                    .doOnNext(NotificationSetupDoOnNext.of(adapter, uuids[i]))
                    .flatMap(NotificationSetupFlatMap.of())
                    .map(NotificationSetupMap.of(adapter, uuids[i]));
        }
        return Observable.merge(observables);
    }

    /**
     * Runs in the chain's doOnNext, so processData sees each packet before the subscriber passes
     * it to parseData.
     */
    static void processNotification(DefaultDeviceAdapter adapter, PairData pairData) {
        adapter.processData(pairData.uuid, pairData.data);
    }

    static void notifyNotificationParsed(DefaultDeviceAdapter adapter, PairData pairData) {
        adapter.notifyParsed(pairData);
    }

    /**
     * After this the notification chain has ended; only a new connect() sets it up again.
     */
    static void logNotificationError(DefaultDeviceAdapter adapter, Throwable error) {
        Log.e(TAG, "notification: " + error);
    }

    // enableIndicator

    static void logIndicationSetUp(DefaultDeviceAdapter adapter, UUID uuid, Observable observable) {
        Log.d(TAG, "indication set up: " + uuid);
    }

    static Observable flattenIndication(Observable observable) {
        return observable;
    }

    static PairData toIndicationPairData(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        return new PairData(uuid, data);
    }

    /**
     * Mirrors setUpNotifications, with setupIndication and the Indication* steps.
     */
    static Observable setUpIndications(DefaultDeviceAdapter adapter, UUID[] uuids, Observable[] observables, RxBleConnection connection) {
        for (int i = 0; i < uuids.length; i++) {
            observables[i] = connection.setupIndication(uuids[i])
                    .doOnNext(IndicationSetupDoOnNext.of(adapter, uuids[i]))
                    .flatMap(IndicationSetupFlatMap.of())
                    .map(IndicationSetupMap.of(adapter, uuids[i]));
        }
        return Observable.merge(observables);
    }

    static void processIndication(DefaultDeviceAdapter adapter, PairData pairData) {
        adapter.processData(pairData.uuid, pairData.data);
    }

    static void notifyIndicationParsed(DefaultDeviceAdapter adapter, PairData pairData) {
        adapter.notifyParsed(pairData);
    }

    static void logIndicationError(DefaultDeviceAdapter adapter, Throwable error) {
        Log.e(TAG, "indication: " + error);
    }

    // connection and its states

    static void keepConnection(DefaultDeviceAdapter adapter, RxBleConnection connection) {
        // Called once per new connection through ConnectionDoOnNext, replacing any earlier
        // connection.
        adapter.mRxBleConnection = connection;
    }

    /**
     * On DISCONNECTED the chains and the state observer are stopped, the connection is dropped and
     * the manager releases the adapter, all before the listeners hear of the state. A listener
     * then already gets null from getConnectedDeviceAdapter. The current call still reaches the
     * listeners after the unsubscribe.
     */
    static void onConnectionStateChange(DefaultDeviceAdapter adapter, RxBleConnection.RxBleConnectionState state) {
        BleDeviceState newState = BleDeviceState.of(state);
        if (newState == BleDeviceState.BLE_DEVICE_STATE_DISCONNECTED) {
            adapter.mSubscriptions.clear();
            adapter.mStateSubscription.unsubscribe();
            adapter.mRxBleConnection = null;
            adapter.mBleCenterManager.onDisconnected(adapter);
        }
        for (BleDeviceListener listener : adapter.mBleCenterManager.mListeners) {
            listener.onDeviceStateChange(adapter.mBleDevice, newState);
        }
    }

    static void logConnectionStateError(DefaultDeviceAdapter adapter, Throwable error) {
        Log.e(TAG, "connection state: " + error);
    }

    // writes and reads: a step's write (StepWrite*); a write by UUID (UuidWrite*); a request, that
    // is a write that then reads the response, by step or by UUID, with or without a timeout
    // (StepRequest*, StepTimedRequest*, UuidRequest*, UuidTimedRequest*); a read by step or by UUID
    // (StepRead*, UuidRead*)

    static void logStepWritten(DefaultDeviceAdapter adapter, BleStep step, byte[] data) {
        Log.d(TAG, "written: " + data.length + " bytes");
    }

    static void notifyStepWritten(DefaultDeviceAdapter adapter, BleStep step, byte[] data) {
        adapter.notifyInteractUpdate(step);
    }

    static void notifyStepWriteError(DefaultDeviceAdapter adapter, BleStep step, Throwable error) {
        adapter.notifyInteractError(error, step);
    }

    static void logUuidWritten(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        Log.d(TAG, "written: " + uuid);
    }

    static void notifyUuidWriteComplete(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        adapter.notifyInteractComplete(data);
    }

    static void notifyUuidWriteError(DefaultDeviceAdapter adapter, UUID uuid, Throwable error) {
        // UUID-based interactions have no BleStep, so listeners receive a null step with the
        // error.
        adapter.notifyInteractError(error, null);
    }

    static void notifyStepRequestWritten(DefaultDeviceAdapter adapter, BleStep step) {
        adapter.notifyInteractUpdate(step);
    }

    /**
     * A request writes first and then reads the same characteristic. The completion reports the
     * bytes read, not the bytes written.
     */
    static Observable readStepRequestResponse(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        return adapter.mRxBleConnection.readCharacteristic(uuid);
    }

    static void logStepRequestResponse(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        Log.d(TAG, "response: " + uuid);
    }

    static void notifyStepRequestComplete(DefaultDeviceAdapter adapter, BleStep step, byte[] data) {
        adapter.notifyInteractComplete(data);
    }

    static void notifyStepRequestError(DefaultDeviceAdapter adapter, UUID uuid, Throwable error) {
        adapter.notifyInteractError(error, null);
    }

    static void notifyStepTimedRequestWritten(DefaultDeviceAdapter adapter, BleStep step) {
        adapter.notifyInteractUpdate(step);
    }

    static Observable readStepTimedRequestResponse(DefaultDeviceAdapter adapter, UUID uuid, int timeout, TimeUnit timeUnit, byte[] data) {
        // If no read result arrives within timeout units of timeUnit (for example 3 and SECONDS),
        // the read fails with a TimeoutException. That error goes to the request's error helper.
        return adapter.mRxBleConnection.readCharacteristic(uuid).timeout(timeout, timeUnit);
    }

    static void logStepTimedRequestResponse(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        Log.d(TAG, "response: " + uuid);
    }

    static void notifyStepTimedRequestComplete(DefaultDeviceAdapter adapter, BleStep step, byte[] data) {
        adapter.notifyInteractComplete(data);
    }

    static void notifyStepTimedRequestError(DefaultDeviceAdapter adapter, UUID uuid, Throwable error) {
        adapter.notifyInteractError(error, null);
    }

    static void logUuidRequestWritten(DefaultDeviceAdapter adapter, UUID uuid) {
        Log.d(TAG, "written: " + uuid);
    }

    static Observable readUuidRequestResponse(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        return adapter.mRxBleConnection.readCharacteristic(uuid);
    }

    static void logUuidRequestResponse(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        Log.d(TAG, "response: " + uuid);
    }

    static void notifyUuidRequestComplete(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        adapter.notifyInteractComplete(data);
    }

    static void notifyUuidRequestError(DefaultDeviceAdapter adapter, UUID uuid, Throwable error) {
        adapter.notifyInteractError(error, null);
    }

    static void logUuidTimedRequestWritten(DefaultDeviceAdapter adapter, UUID uuid) {
        Log.d(TAG, "written: " + uuid);
    }

    static Observable readUuidTimedRequestResponse(DefaultDeviceAdapter adapter, UUID uuid, int timeout, TimeUnit timeUnit, byte[] data) {
        return adapter.mRxBleConnection.readCharacteristic(uuid).timeout(timeout, timeUnit);
    }

    static void logUuidTimedRequestResponse(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        Log.d(TAG, "response: " + uuid);
    }

    static void notifyUuidTimedRequestComplete(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        adapter.notifyInteractComplete(data);
    }

    static void notifyUuidTimedRequestError(DefaultDeviceAdapter adapter, UUID uuid, Throwable error) {
        adapter.notifyInteractError(error, null);
    }

    static void logStepRead(DefaultDeviceAdapter adapter, BleStep step, byte[] data) {
        Log.d(TAG, "read: " + data.length + " bytes");
    }

    /**
     * Read completions hand listeners the bytes read. Step errors keep the step, unlike UUID
     * errors.
     */
    static void notifyStepReadComplete(DefaultDeviceAdapter adapter, BleStep step, byte[] data) {
        adapter.notifyInteractComplete(data);
    }

    static void notifyStepReadError(DefaultDeviceAdapter adapter, BleStep step, Throwable error) {
        adapter.notifyInteractError(error, step);
    }

    static void logUuidRead(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        Log.d(TAG, "read: " + uuid);
    }

    static void notifyUuidReadComplete(DefaultDeviceAdapter adapter, UUID uuid, byte[] data) {
        adapter.notifyInteractComplete(data);
    }

    static void notifyUuidReadError(DefaultDeviceAdapter adapter, UUID uuid, Throwable error) {
        adapter.notifyInteractError(error, null);
    }
}
