/*
 * Stands in for a bonded meter by implementing RxBleDevice and serving an RxBleConnection proxy,
 * so the app's RxAndroidBle code runs against it unchanged. A test creates a meter, adds records
 * and puts it into CLIENT.bonded; the shadow returns CLIENT from RxBleClient.create, getBleDevice
 * finds the meter by mac, and establishConnection emits the proxy. Notification and indication
 * setup both hand out the per-UUID subjects in channels. Each completed write goes to receive,
 * which logs it and may push a measurement and an RACP response into those subjects.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.Timeout;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Test device (not the project's code): a bonded glucose meter on the Bluetooth SIG Glucose Service,
 * played through RxAndroidBle's client interfaces, whose mock client is not served. It keeps its
 * stored records, answers the RACP request "report the last record" (0x2A52: 01 06) with that
 * record's Glucose Measurement notification (0x2A18) and the RACP indication "success", and records
 * every write. {@link #CLIENT} is the phone's client; ShadowRxBleClient hands it to the app.
 */
class FakeGlucoseMeter implements RxBleDevice {

    static final UUID MEASUREMENT = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    static final UUID RACP = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");
    /**
     * A single shared client; the shadow returns this same instance on every create.
     */
    static final Client CLIENT = new Client();

    final String name;
    final String mac;
    /**
     * Only the last record is ever sent; earlier entries are kept but never replayed.
     */
    final List<byte[]> records = new ArrayList<>();
    /** Each write: the characteristic and the bytes, e.g. "00002a52-…: [1, 6]". */
    final List<String> writes = new ArrayList<>();
    /**
     * volatile, so that getConnectionState sees the latest setState from any thread.
     */
    private volatile RxBleConnectionState state = RxBleConnectionState.DISCONNECTED;
    /**
     * A PublishSubject gives subscribers only the changes made after they subscribe, not the
     * current state.
     */
    private final PublishSubject<RxBleConnectionState> states = PublishSubject.create();
    /**
     * Accessed only through the synchronized channel method.
     */
    private final Map<UUID, PublishSubject<byte[]>> channels = new HashMap<>();
    private final RxBleConnection connection = (RxBleConnection) Proxy.newProxyInstance(
            RxBleConnection.class.getClassLoader(), new Class[]{RxBleConnection.class}, (p, m, args) -> {
                // Every method is routed by name, and any call other than notification or
                // indication setup or a write throws UnsupportedOperationException naming it.
                UUID uuid = (UUID) args[0];
                switch (m.getName()) {
                    case "setupNotification":
                    case "setupIndication":
                        // Setup returns the UUID's shared subject, so notifications and
                        // indications on one UUID share a stream; since PublishSubject does not
                        // replay, anything pushed before the app subscribes is lost.
                        return Observable.just(channel(uuid));
                    case "writeCharacteristic":
                        byte[] data = (byte[]) args[1];
                        // The write echoes its bytes and calls receive only on completion, so the
                        // meter's answer follows the app's write result.
                        return Observable.just(data).doOnCompleted(() -> receive(uuid, data));
                    default:
                        throw new UnsupportedOperationException(m.getName());
                }
            });

    FakeGlucoseMeter(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /**
     * A Glucose Measurement: flags (time offset and concentration present), sequence number, base
     * time, time offset 0, concentration as an SFLOAT in kg/L (mantissa, exponent), type and place.
     */
    static byte[] measurement(int sequence, int year, int month, int day, int hour, int minute, int second,
                              int mantissa, int exponent) {
        // Sequence and year are little-endian, and bytes 10-11 are the zero time offset. The
        // SFLOAT packs the exponent's low nibble above the mantissa's 12 bits: mantissa 108 with
        // exponent -5 gives byte 12 = 0x6C and byte 13 = (0xB << 4) | 0 = 0xB0.
        return new byte[]{0x03, (byte) sequence, (byte) (sequence >> 8), (byte) year, (byte) (year >> 8),
                (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, 0, 0,
                (byte) mantissa, (byte) (((exponent & 0x0F) << 4) | ((mantissa >> 8) & 0x0F)), 0x11};
    }

    private synchronized PublishSubject<byte[]> channel(UUID uuid) {
        // Created lazily, so the app's setup and the meter's own pushes get the same subject;
        // synchronized because setup and receive can run on different threads.
        if (!channels.containsKey(uuid)) {
            channels.put(uuid, PublishSubject.create());
        }
        return channels.get(uuid);
    }

    private void receive(UUID uuid, byte[] data) {
        writes.add(uuid + ": " + Arrays.toString(data));
        // Only the exact two-byte request 01 06 triggers an answer, and only if a record exists;
        // every other write is just logged.
        if (RACP.equals(uuid) && Arrays.equals(data, new byte[]{1, 6}) && !records.isEmpty()) {
            // The measurement is pushed before the RACP response, so a subscriber sees the record
            // before the completion indication.
            channel(MEASUREMENT).onNext(records.get(records.size() - 1));
            channel(RACP).onNext(new byte[]{6, 0, 1, 1});
        }
    }

    private void setState(RxBleConnectionState newState) {
        state = newState;
        states.onNext(newState);
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        // The connection is emitted once and the stream never completes, so the link stays up
        // until unsubscribe; subscribing passes through CONNECTING to CONNECTED, and unsubscribing
        // sets DISCONNECTED.
        return Observable.just(connection).concatWith(Observable.never())
                .doOnSubscribe(() -> {
                    setState(RxBleConnectionState.CONNECTING);
                    setState(RxBleConnectionState.CONNECTED);
                })
                .doOnUnsubscribe(() -> setState(RxBleConnectionState.DISCONNECTED));
    }

    @Override
    public Observable<RxBleConnectionState> observeConnectionStateChanges() {
        return states;
    }

    @Override
    public RxBleConnectionState getConnectionState() {
        return state;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMacAddress() {
        return mac;
    }

    @Override
    public Observable<RxBleConnection> establishConnection(Context context, boolean autoConnect) {
        // Only the one-argument establishConnection is served; this and the other unmodelled
        // members throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout timeout) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        throw new UnsupportedOperationException();
    }

    /** The phone's RxAndroidBle client: its bonded devices are the meters a test pairs. */
    static class Client extends RxBleClient {
        final Set<RxBleDevice> bonded = new LinkedHashSet<>();

        @Override
        public RxBleDevice getBleDevice(String macAddress) {
            // Looks only among bonded devices; an unknown mac throws instead of yielding a new
            // device, so a test must add its meter to bonded first.
            for (RxBleDevice device : bonded) {
                if (device.getMacAddress().equals(macAddress)) {
                    return device;
                }
            }
            throw new UnsupportedOperationException("not bonded: " + macAddress);
        }

        @Override
        public Set<RxBleDevice> getBondedDevices() {
            return bonded;
        }

        @Override
        public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
            // Scanning and adapter state are not modelled, so these calls throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<State> observeStateChanges() {
            throw new UnsupportedOperationException();
        }

        @Override
        public State getState() {
            throw new UnsupportedOperationException();
        }
    }

    /** Hands the app {@link #CLIENT} where it asks RxAndroidBle for its client. */
    @Implements(RxBleClient.class)
    public static class ShadowRxBleClient {
        @Implementation
        public static RxBleClient create(Context context) {
            // Returns the same CLIENT whatever context is passed.
            return CLIENT;
        }
    }
}
