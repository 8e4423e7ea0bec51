/*
 * Each test builds a simulated peripheral with BleTestDevices, lets BleDeviceManager create its
 * device from the scan started in setUp (or, for classic discovery, from system broadcasts), and
 * drives that device as an outside caller would. The BLE meters connect with a Caller, which
 * installs the test's driver callback whenever services are reported and counts the reports. Tests
 * wait for that count before notifying, so each reading is sent only once a callback is in place.
 * The HbA1c analyser uses a classic socket instead: bytes are fed into the socket, or its input is
 * closed.
 */
package com.velraria.comm.mylibrary;

import static com.velraria.comm.mylibrary.BleTestDevices.await;
import static com.velraria.comm.mylibrary.BleTestDevices.bytes;
import static com.velraria.comm.mylibrary.BleTestDevices.peripheral;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.dalbetor.doctor.host.ReactHost;
import com.velraria.comm.mylibrary.BleTestDevices.Peripheral;
import com.velraria.comm.mylibrary.NativeDevice.BleDeviceCRC;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeCholesterolDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoGGlucoseDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.util.ArrayList;

/**
 * Meters the device library offers its callers with no JS path, and what any caller of a driver gets (results on
 * the main thread): a caller takes the device BleDeviceManager created from the scan and drives it with the
 * device's own callback type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSleep.class)
public class LibraryMetersTest {

    @Before
    public void setUp() throws Exception {
        BleTestDevices.adapterOn();
        // Starting the scan once here lets each test's discovered() place a device in
        // BleDeviceManager.
        ReactHost.start().module(RNMethodModule.class).startScanDevice();
    }

    /** A caller that only counts the services reports and hands each connection a driver callback. */
    private static class Caller implements BleDevice.BleDeviceCallback {
        final AtomicInteger services = new AtomicInteger();
        /**
         * Set by the test before connect; onGetServices installs it on every report, so a second
         * report after pairing installs it again.
         */
        BleNativeDevice.BleNativeDeviceCallback driverCallback;

        public void onConnect(BleDevice device) {
        }

        public void onConnectError(BleDevice device, String errorStr) {
        }

        public void onDisconnect(BleDevice device) {
        }

        public void onGetServices(BleDevice device) {
            device.setNativeDeviceCallback(driverCallback);
            services.incrementAndGet();
        }

        public void onBonded(BleDevice device) {
        }
    }

    @Test
    public void lipidPanelRecordReachesTheCholesterolCallbackOncePaired() {
        Peripheral meter = peripheral("00:11:22:33:44:40", "iGate 40")
                .service(BleNativeCholesterolDevice.UUID_BTLE_SERVICE, BleNativeCholesterolDevice.UUID_BTLE_RECEIVE);
        meter.discovered();
        AtomicReference<String[]> record = new AtomicReference<>();
        Caller caller = new Caller();
        caller.driverCallback = (BleNativeCholesterolDevice.BleNativeCholesterolDeviceCallback) (device, data) -> record.set(data);
        BleDeviceManager.get(null).getDevice(meter.mac).connect(caller);
        meter.connected();
        // The first service report comes on connect; bonding brings a second, and the record is
        // sent only after that.
        await("services", () -> caller.services.get() == 1);

        meter.bond();
        await("services once paired", () -> caller.services.get() == 2);
        // The record is split across two notifications and ends with an empty line. The array
        // holds the raw text between each colon and its unit, spaces kept, for CHOL, HDL, TRIG and
        // LDL; TC/HDL is not among them and the last three entries stay null.
        meter.notify(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE,
                "iGate\r\nDATE\r\nCHOL: 180 mg/dL\r\nHDL: 50 mg/dL\r\n".getBytes(StandardCharsets.UTF_8));
        meter.notify(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE,
                "TRIG: 150 mg/dL\r\nTC/HDL: 3.6\r\nLDL: 100 mg/dL\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        await("the record", () -> record.get() != null);
        assertArrayEquals(new String[]{" 180 ", " 50 ", " 150 ", " 100 ", null, null, null}, record.get());
    }

    @Test
    public void hbA1cResultReachesTheClassicDeviceCallback() throws Exception {
        // No GATT service is registered; the cast shows the manager created a BTBioHermesDevice
        // for this name.
        Peripheral analyser = peripheral("00:11:22:33:44:41", "HbA1c 41").discovered();
        BTBioHermesDevice device = (BTBioHermesDevice) BleDeviceManager.get(null).getDevice(analyser.mac);
        AtomicReference<Float> result = new AtomicReference<>();
        device.connect(new BTBioHermesDevice.BTBioHermesDeviceCallback() {
            public void onConnect(BleDevice d) {
            }

            public void onDisconnect(BleDevice d) {
            }

            public void onResult(BleDevice d, float value) {
                result.set(value);
            }

            public void onError(BleDevice d, String error) {
            }

            public void onConnectError(BleDevice d, String errorStr) {
            }

            public void onGetServices(BleDevice d) {
            }

            public void onBonded(BleDevice d) {
            }
        });

        byte[] data = new byte[41];
        // At offset 34 of the 41-byte block, 00 00 C0 40 read little-endian is the IEEE 754 float
        // 0x40C00000 = 6.0, the value asserted below; the second chunk follows on the same socket.
        System.arraycopy(bytes(0x00, 0x00, 0xC0, 0x40), 0, data, 34, 4);
        BleTestDevices.feed(BleTestDevices.socketOf(device), data, bytes(0x48, 0x42, 0x06, 0x00, 0x00, 0x90));
        await("the result", () -> result.get() != null);
        assertEquals(6.0f, result.get(), 0f);
    }

    @Test
    public void lipidPanelRecordTooShortIsDroppedAndTheNextReachesTheMainThread() {
        Peripheral meter = peripheral("00:11:22:33:44:42", "iGate 42")
                .service(BleNativeCholesterolDevice.UUID_BTLE_SERVICE, BleNativeCholesterolDevice.UUID_BTLE_RECEIVE);
        meter.discovered();
        // Bonded before connecting, so only one service report is awaited.
        meter.bond();
        AtomicReference<String[]> record = new AtomicReference<>();
        AtomicBoolean onMainThread = new AtomicBoolean();
        Caller caller = new Caller();
        caller.driverCallback = (BleNativeCholesterolDevice.BleNativeCholesterolDeviceCallback) (device, data) -> {
            onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
            record.set(data);
        };
        BleDeviceManager.get(null).getDevice(meter.mac).connect(caller);
        meter.connected();
        await("services", () -> caller.services.get() == 1);

        // This short record is dropped without a callback, so the first record reported is the
        // full one sent next.
        meter.notify(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE, "iGate\r\nE-3\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        meter.notify(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE,
                "iGate\r\nDATE\r\nCHOL: 190 mg/dL\r\nHDL: 55 mg/dL\r\nTRIG: 140 mg/dL\r\nTC/HDL: 3.5\r\nLDL: 107 mg/dL\r\n\r\n"
                        .getBytes(StandardCharsets.UTF_8));
        await("the record", () -> record.get() != null);
        assertArrayEquals(new String[]{" 190 ", " 55 ", " 140 ", " 107 ", null, null, null}, record.get());
        // The callback ran on the main looper, not on the thread that delivered the notification.
        assertTrue(onMainThread.get());
    }

    @Test
    public void lipidPanelLackingAPropertyIsReadWhenPairedAndDroppedWhenNot() {
        Peripheral paired = peripheral("00:11:22:33:44:43", "iGate 43")
                .service(BleNativeCholesterolDevice.UUID_BTLE_SERVICE, BleNativeCholesterolDevice.UUID_BTLE_RECEIVE);
        // Readable and notifying, not writable without response.
        ReflectionHelpers.setField(paired.characteristic(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE), "mProperties",
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // With its properties overridden, the paired meter still has its record delivered.
        paired.discovered();
        paired.bond();
        AtomicReference<String[]> record = new AtomicReference<>();
        Caller caller = new Caller();
        caller.driverCallback = (BleNativeCholesterolDevice.BleNativeCholesterolDeviceCallback) (device, data) -> record.set(data);
        BleDeviceManager.get(null).getDevice(paired.mac).connect(caller);
        paired.connected();
        await("services", () -> caller.services.get() == 1);
        paired.notify(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE,
                "iGate\r\nDATE\r\nCHOL: 180 mg/dL\r\nHDL: 50 mg/dL\r\nTRIG: 150 mg/dL\r\nTC/HDL: 3.6\r\nLDL: 100 mg/dL\r\n\r\n"
                        .getBytes(StandardCharsets.UTF_8));
        await("the record", () -> record.get() != null);

        // Not paired, and its characteristic cannot be read (so pairing cannot be asked for): dropped.
        Peripheral unpaired = peripheral("00:11:22:33:44:44", "iGate 44")
                .service(BleNativeCholesterolDevice.UUID_BTLE_SERVICE, BleNativeCholesterolDevice.UUID_BTLE_RECEIVE);
        ReflectionHelpers.setField(unpaired.characteristic(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE), "mProperties",
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        unpaired.discovered();
        BleDeviceManager.get(null).getDevice(unpaired.mac).connect(new Caller());
        unpaired.connected();
        // The manager drops the device itself; the test polls until getDevice returns null.
        await("the unpaired panel dropped", () -> BleDeviceManager.get(null).getDevice(unpaired.mac) == null);
    }

    /** A frame whose CRC-16 (seed 0xFFFF) over [4, 4 + length) goes little-endian into its last two bytes. */
    private static byte[] withCrc(byte[] frame, int length) {
        // The span starts at offset 4: for the 16-byte Enuo frame, length 10 covers bytes 4-13 and
        // the CRC fills 14-15; for the 14-byte G3400 frame, length 8 covers 4-11 and the CRC fills
        // 12-13.
        int crc = BleDeviceCRC.calcCrc16(frame, 4, length, 0xFFFF);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }

    @Test
    public void glucoseReadingsReachTheirCallersOnTheMainThread() {
        // Both meters use the Enuo service and characteristic UUIDs; their callers differ in
        // callback interface, BleNativeEnuoGlucoseDevice's for the BLE-ENUO meter and
        // BleNativeEnuoGGlucoseDevice's for the G3400.
        Peripheral enuo = peripheral("00:11:22:33:44:45", "BLE-ENUO 45").service(BleNativeEnuoGlucoseDevice.UUID_BTLE_SERVICE,
                BleNativeEnuoGlucoseDevice.UUID_BTLE_RECEIVE, BleNativeEnuoGlucoseDevice.UUID_BTLE_SEND).discovered();
        Peripheral g3400 = peripheral("00:11:22:33:44:46", "ENUO-G3400 46").service(BleNativeEnuoGlucoseDevice.UUID_BTLE_SERVICE,
                BleNativeEnuoGlucoseDevice.UUID_BTLE_RECEIVE, BleNativeEnuoGlucoseDevice.UUID_BTLE_SEND).discovered();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        Caller enuoCaller = new Caller();
        enuoCaller.driverCallback = (BleNativeEnuoGlucoseDevice.BleNativeEnuoGlucoseDeviceCallback) (device, data) ->
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        Caller g3400Caller = new Caller();
        g3400Caller.driverCallback = (BleNativeEnuoGGlucoseDevice.BleNativeEnuoGlucoseDeviceCallback) (device, data) ->
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        BleDeviceManager.get(null).getDevice(enuo.mac).connect(enuoCaller);
        enuo.connected();
        BleDeviceManager.get(null).getDevice(g3400.mac).connect(g3400Caller);
        g3400.connected();
        await("services", () -> enuoCaller.services.get() == 1 && g3400Caller.services.get() == 1);

        // The two frames differ in their command and length bytes, and so in the span passed to
        // withCrc.
        enuo.notify(BleNativeEnuoGlucoseDevice.UUID_BTLE_RECEIVE,
                withCrc(bytes(0x40, 0, 0x51, 0x0A, 12, 31, 24, 8, 30, 108, 0, 0, 0, 0, 0, 0), 10));
        g3400.notify(BleNativeEnuoGlucoseDevice.UUID_BTLE_RECEIVE,
                withCrc(bytes(0x40, 0, 0x52, 0x08, 12, 31, 24, 8, 30, 45, 0x00, 0x6C, 0, 0), 8));
        await("two readings", () -> onMainThread.size() == 2);
        // One reading per meter, each delivered on the main looper.
        assertEquals(Arrays.asList(true, true), onMainThread);
    }

    @Test
    public void hbA1cAnalyserThatDropsTheLinkIsDisconnected() throws Exception {
        Peripheral analyser = peripheral("00:11:22:33:44:42", "HbA1c 42").discovered();
        BTBioHermesDevice device = (BTBioHermesDevice) BleDeviceManager.get(null).getDevice(analyser.mac);
        Analyser caller = new Analyser();
        device.connect(caller);
        // connect completes at once here: the state is Connected as soon as it returns.
        assertEquals(BleDevice.DeviceConnectState.Connected, device.getDeviceState());

        BluetoothSocket socket = BleTestDevices.socketOf(device);
        // Closing the feeder ends the socket's input stream, which the device handles as the link
        // dropping.
        shadowOf(socket).getInputStreamFeeder().close();
        // On that end the device reports onDisconnect once, sets Disconnect, closes the socket,
        // and the manager forgets it.
        await("onDisconnect", () -> caller.disconnects.get() == 1);
        assertEquals(BleDevice.DeviceConnectState.Disconnect, device.getDeviceState());
        assertFalse(socket.isConnected());
        assertNull(BleDeviceManager.get(null).getDevice(analyser.mac));
    }

    @Test
    public void classicDiscoveryReportsTheRbpMeterFound() {
        List<String> found = new ArrayList<>();
        AtomicInteger finished = new AtomicInteger();
        // Classic discovery runs through the manager's BTClassicManager, apart from the BLE scan.
        BleDeviceManager.get(null).getBTClassicManager().startDiscover(new BTClassicDeviceManager.BTClassicDiscoverListener() {
            public void onDiscover(BTClassicDeviceManager.DiscoverEvent e) {
                found.add(e.getDevice().getMacAddress());
            }

            public void onStopDiscover() {
                finished.incrementAndGet();
            }

            public void onBound(BTClassicDeviceManager.DiscoverEvent e) {
            }
        });
        // The broadcasts below are sent only once the adapter reports that it is discovering.
        await("classic discovery", () -> BleTestDevices.adapter().isDiscovering());

        // Only the peripheral's BluetoothDevice is used; it is broadcast as ACTION_FOUND, as the
        // system would.
        BluetoothDevice meter = peripheral("00:11:22:33:44:43", "RBP 43").device;
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The discovery-finished broadcast leads to onStopDiscover exactly once, after the one
        // found meter was reported.
        await("discovery finished", () -> finished.get() == 1);
        assertEquals(Arrays.asList(meter.getAddress()), found);
    }

    /** An HbA1c analyser's caller that counts the disconnects. */
    private static class Analyser implements BTBioHermesDevice.BTBioHermesDeviceCallback {
        final AtomicInteger disconnects = new AtomicInteger();

        public void onConnect(BleDevice device) {
        }

        public void onDisconnect(BleDevice device) {
            disconnects.incrementAndGet();
        }

        public void onResult(BleDevice device, float result) {
        }

        public void onError(BleDevice device, String error) {
        }

        public void onConnectError(BleDevice device, String errorStr) {
        }

        public void onGetServices(BleDevice device) {
        }

        public void onBonded(BleDevice device) {
        }
    }
}
