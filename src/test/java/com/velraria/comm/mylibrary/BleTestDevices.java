/*
 * Drives Robolectric's Bluetooth shadows to play meters for the app's tests. A test turns the
 * adapter on and makes Peripherals. The app's LE scan then sights them, and the GATT link and its
 * notifications are played through the shadow GATT's callback. await is the one pacing tool:
 * gatt(), discovered() and feed() all poll through it, stepping the main looper clock and sleeping
 * so the app's own threads run. adapterOn drops the BleDeviceManager singleton, so it must come
 * before the app builds its modules. Peripheral calls then go in this order: discovered, the app's
 * connect, connected, and only then notify, linkLost or written.
 */
package com.velraria.comm.mylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Test helper: Robolectric's Bluetooth shadows stand in for the meters. A test switches the adapter on, names
 * remote devices, delivers them to the app's LE scan callback, simulates the GATT connection with the services
 * the meter offers, feeds notification frames and reads back what the app wrote; classic meters get bytes fed
 * into Robolectric's socket shadow. The app's own threads do the work: {@link #await} lets them run.
 */
public final class BleTestDevices {
    /**
     * UUID of the Client Characteristic Configuration descriptor; service() hangs one on every
     * characteristic, so a descriptor lookup by this UUID finds one on any of them.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Wall-clock limit, not looper time, so a test fails after 15 real seconds however far the
     * main looper clock has moved.
     */
    private static final long TIMEOUT_MS = 15000;

    private BleTestDevices() {
    }

    /**
     * Before the app's modules are built: drops the previous test's BleDeviceManager singleton (its own
     * package-private field) and switches the adapter on, as the manager starts scanning at once.
     */
    public static BluetoothAdapter adapterOn() {
        BleDeviceManager.s_instance = null;
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    public static BluetoothAdapter adapter() {
        // Every helper here reaches the adapter this way, so settings made on its shadow are seen
        // by all of them.
        Context app = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The adapter's state changes and the system broadcasts it (BluetoothAdapter.STATE_*). */
    public static void bluetoothState(int state) {
        // The shadow's state is set before the broadcast, so a receiver that asks the adapter for
        // its state sees the same value as the intent extra.
        shadowOf(adapter()).setState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Broadcasts are delivered on the main looper; idling it runs the receivers before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A remote device with this address and name, as the adapter knows it. */
    public static Peripheral peripheral(String mac, String name) {
        return new Peripheral(mac, name);
    }

    /** These devices were paired before the app started: the adapter lists them as bonded. */
    public static void bondedDevices(Peripheral... peripherals) {
        // Built fresh on each call and handed over whole, so the adapter's bonded set holds just
        // these peripherals; each one is also marked bonded on its own shadow, which is what its
        // bond state reports.
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (Peripheral p : peripherals) {
            shadowOf(p.device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(p.device);
        }
        shadowOf(adapter()).setBondedDevices(bonded);
    }

    /** The first non-null BluetoothSocket field of an object (a classic device keeps its socket privately). */
    public static BluetoothSocket socketOf(Object owner) {
        // Walks from the runtime class up through every superclass, so a socket declared in a base
        // class is found too; only fields whose declared type is exactly BluetoothSocket match.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == BluetoothSocket.class) {
                    try {
                        f.setAccessible(true);
                        Object socket = f.get(owner);
                        // A null field is skipped rather than returned, so an object with no
                        // socket set yet makes this throw instead of yielding null.
                        if (socket != null) {
                            return (BluetoothSocket) socket;
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("no socket in " + owner);
    }

    /** The remote side sends these chunks; each one is read by the app before the next is sent. */
    public static void feed(BluetoothSocket socket, byte[]... chunks) throws Exception {
        // The feeder is the remote end: bytes written to it appear on the app's input stream.
        OutputStream remote = shadowOf(socket).getInputStreamFeeder();
        InputStream appSide = socket.getInputStream();
        for (byte[] chunk : chunks) {
            remote.write(chunk);
            remote.flush();
            // Waiting until nothing is left unread means the app has taken the chunk, so the next
            // write cannot merge with it into one read; a failing available(), as on a closed
            // stream, counts as read so the loop does not hang.
            await("the app reads " + chunk.length + " bytes", () -> {
                try {
                    return appSide.available() == 0;
                } catch (Exception e) {
                    return true;
                }
            });
            // An empty stream only shows the bytes were taken, not acted on; the pause gives the
            // app time to handle them before the next chunk.
            Thread.sleep(50);
        }
    }

    /**
     * Runs the main looper and lets the clock move on (both in small steps, so the app's delayed work on its
     * own loops comes due as in real time) until the condition holds; fails after 15 s.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition is tested before any stepping, so one already true returns at once, after
        // only the final idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idleFor moves the main looper clock 10 ms and runs what came due; the real sleep
            // that follows lets the app's background threads run, so delayed work keeps roughly in
            // step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the app posted to the main looper during the pass that made
        // the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads run for this long (to see that something does not happen). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Reuses await with a condition on real time only, so the looper keeps stepping
        // throughout; a millis above TIMEOUT_MS ends in await's timeout error.
        await(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /**
     * Lets tests write byte values as ints: the cast keeps the low eight bits, so 0xAA becomes -86
     * and 0x100 becomes 0.
     */
    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** A BLE meter: its services, its GATT connection, its notifications. */
    public static final class Peripheral {
        public final String mac;
        public final BluetoothDevice device;
        /**
         * Filled by service() and read by connected() and characteristic(); the same objects are
         * handed to every GATT connection.
         */
        private final List<BluetoothGattService> services = new ArrayList<>();

        Peripheral(String mac, String name) {
            this.mac = mac;
            device = adapter().getRemoteDevice(mac);
            // The name is set on this device's shadow, and this same device object is what
            // discovered() passes to the scan callbacks.
            shadowOf(device).setName(name);
        }

        /** A service the meter offers; each characteristic can read, write, notify and indicate, with a CCCD. */
        public Peripheral service(String serviceUuid, String... characteristicUuids) {
            // Each call adds one primary service; returning this lets several services chain on
            // one peripheral.
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String uuid : characteristicUuids) {
                // Every property and both permissions are set, so whichever read, write or
                // notification mode the app picks is offered.
                BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(ch);
            }
            services.add(service);
            return this;
        }

        /** The meter advertises: its scan result reaches the app's LE scan callback until the app lists it. */
        public Peripheral discovered() {
            // Polls until the manager lists the mac, delivering one sighting per pass with RSSI
            // -60 and an empty scan record; repeated sightings make up for any that the manager
            // drops.
            await(device.getName() + " listed by the app", () -> {
                List<BluetoothAdapter.LeScanCallback> callbacks;
                try {
                    // Copied so app threads that start or stop a scan cannot change the list while
                    // it is iterated; a RuntimeException from such a change just skips this pass.
                    callbacks = new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks());
                } catch (RuntimeException concurrentChange) {
                    return false;
                }
                BleDeviceManager manager = BleDeviceManager.s_instance;
                // Checked before sighting, so once the meter is listed no further scan results are
                // sent.
                if (manager != null && manager.getDevice(mac) != null) {
                    return true;
                }
                for (BluetoothAdapter.LeScanCallback callback : callbacks) {
                    callback.onLeScan(device, -60, new byte[0]);
                }
                return false;
            });
            return this;
        }

        /** The app's latest GATT connection to this meter (waits for the app to open one). */
        public BluetoothGatt gatt() {
            // Waits for the app to open at least one GATT connection; the last entry is taken, so
            // after a reconnect the newest connection is returned.
            await("a GATT connection to " + device.getName(), () -> !shadowOf(device).getBluetoothGatts().isEmpty());
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            return gatts.get(gatts.size() - 1);
        }

        private ShadowBluetoothGatt shadowGatt() {
            // Calls gatt() again, so it also waits and always names the newest connection.
            return Shadow.extract(gatt());
        }

        /** The meter accepts the connection: its services become discoverable and may notify. */
        public Peripheral connected() {
            BluetoothGatt gatt = gatt();
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            // Services and notification permission go onto the shadow before the connected
            // callback, so service discovery or setCharacteristicNotification started from that
            // callback already finds them.
            for (BluetoothGattService service : services) {
                shadow.addDiscoverableService(service);
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    shadow.allowCharacteristicNotification(ch);
                }
            }
            // The app's callback runs on the calling test thread, with GATT_SUCCESS and
            // STATE_CONNECTED.
            shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            return this;
        }

        /** The meter drops the link. */
        public void linkLost() {
            BluetoothGatt gatt = gatt();
            // Reported as a clean disconnect, GATT_SUCCESS with STATE_DISCONNECTED, on the newest
            // GATT connection.
            shadowGatt().getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }

        /** The meter sends a notification on this characteristic. */
        public void notify(String characteristicUuid, byte[] value) {
            BluetoothGatt gatt = gatt();
            BluetoothGattCharacteristic ch = characteristic(characteristicUuid);
            // The value is stored on the characteristic too, so a callback that reads it from
            // there sees the same bytes as the array argument.
            ch.setValue(value);
            shadowGatt().getGattCallback().onCharacteristicChanged(gatt, ch, value);
        }

        public BluetoothGattCharacteristic characteristic(String uuid) {
            // Searched in the order service() added them, so the first service holding that UUID
            // wins; an unknown UUID throws rather than returning null.
            for (BluetoothGattService service : services) {
                BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString(uuid));
                if (ch != null) {
                    return ch;
                }
            }
            throw new IllegalArgumentException("no characteristic " + uuid);
        }

        /** The latest bytes the app wrote to the meter (a characteristic or a descriptor). */
        public byte[] written() {
            // Reads the newest GATT connection's record, so writes made on an earlier connection
            // are not seen here.
            return shadowGatt().getLatestWrittenBytes();
        }

        /** The meter is paired now, and the system broadcasts it. */
        public void bond() {
            // Bond state is set before the broadcast, so a receiver that queries the device sees
            // BOND_BONDED; the idle delivers the broadcast before this returns.
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
