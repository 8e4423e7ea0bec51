/*
 * Drives the spot-meter drivers from start to finish under Robolectric. Each test builds a
 * simulated peripheral with the service and characteristics its driver looks up, starts one of
 * RNMethodModule's scans and connects. It then notifies hand-built frames and checks the JS events
 * and the bytes the driver writes back. Frame CRCs are computed with BleDeviceCRC, so a frame
 * passes the driver's check unless a test alters it. The event helper waits for the n-th event of
 * a name, which lets a test read successive results in order. GattRequests is a device shadow that
 * one test installs to record each connection's autoConnect flag.
 */
package com.velraria.comm.mylibrary;

import static com.velraria.comm.mylibrary.BleTestDevices.await;
import static com.velraria.comm.mylibrary.BleTestDevices.bytes;
import static com.velraria.comm.mylibrary.BleTestDevices.peripheral;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;

import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.velraria.comm.mylibrary.BleTestDevices.Peripheral;
import com.velraria.comm.mylibrary.NativeDevice.BleDeviceCRC;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeAccuGlucoseDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeBeneCheckerDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeCholesterolDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import java.util.ArrayList;

/**
 * Spot glucose/ketone meters through RNMethodModule: scan, connect, one frame per driver, the JS event's numbers.
 * A driver drops a frame that repeats its meter's last sequence, so each meter's frames here have sequences of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotMeterJobTest {
    /**
     * UUIDs are taken from the drivers' own constants, so each simulated peripheral exposes
     * exactly what its driver subscribes to and writes.
     */
    private static final String ENUO_SERVICE = BleNativeEnuoGlucoseDevice.UUID_BTLE_SERVICE;
    private static final String ENUO_RECEIVE = BleNativeEnuoGlucoseDevice.UUID_BTLE_RECEIVE;
    private static final String ENUO_SEND = BleNativeEnuoGlucoseDevice.UUID_BTLE_SEND;
    private static final String BENE_SERVICE = BleNativeBeneCheckerDevice.UUID_BTLE_SERVICE;
    private static final String BENE_SEND = BleNativeBeneCheckerDevice.UUID_BTLE_SEND;
    private static final String BENE_RECEIVE = BleNativeBeneCheckerDevice.UUID_BTLE_RECEIVE;
    /**
     * The Accu-Chek constants are named here by the roles the tests give them: measurement,
     * measurement context and the record-access control point.
     */
    private static final String ACCU_SERVICE = BleNativeAccuGlucoseDevice.UUID_BTLE_SERVICE;
    private static final String ACCU_MEASUREMENT = BleNativeAccuGlucoseDevice.UUID_BTLE_RECEIVE;
    private static final String ACCU_CONTEXT = BleNativeAccuGlucoseDevice.UUID_BTLE_RECEIVE_GLUCOSE_DATA;
    private static final String ACCU_RACP = BleNativeAccuGlucoseDevice.UUID_BTLE_SEND_INDICATION;
    /** Glucose Measurement with time offset: SFLOAT 99e-5 kg/L at [12..13] (5.5 mmol/L). */
    private static final byte[] ACCU_RECORD = bytes(0x03, 0x02, 0x00, 0xE8, 0x07, 12, 31, 8, 30, 0, 0, 0, 0x63, 0xB0, 0x11);

    private ReactHost host;
    /**
     * Every test drives this module, obtained from a host started in setUp.
     */
    private RNMethodModule module;

    @Before
    public void setUp() throws Exception {
        BleTestDevices.adapterOn();
        host = ReactHost.start();
        module = host.module(RNMethodModule.class);
    }

    /**
     * Waits until at least count events of that name exist and returns the count-th one, counting
     * from 1; count 2 returns index 1 of the list.
     */
    private ReadableMap event(String name, int count) {
        await(count + " " + name, () -> host.events(name).size() >= count);
        List<Object> events = host.events(name);
        return (ReadableMap) events.get(count - 1);
    }

    /**
     * Counts the CONNECTED_BT_DEVICE events already emitted first, so connecting a second meter
     * waits for one more event and not for the first meter's.
     */
    private Peripheral connect(Peripheral meter) {
        int connected = host.events("CONNECTED_BT_DEVICE").size();
        module.connectSingleDevice(meter.mac);
        meter.connected();
        assertEquals(meter.mac, event("CONNECTED_BT_DEVICE", connected + 1).getString("deviceMac"));
        return meter;
    }

    /** 16-byte frame: 40 ? seq 0A month day year hour minute glucose(LE) mask flag(LE) crc(LE over [4..13]). */
    private static byte[] enuoFrame(int seq, int glucose, int flag) {
        // Multi-byte fields are written low byte first: glucose 108 puts 0x6C at [9] and 0 at
        // [10], and flag 0x1000 puts 0x00 at [12] and 0x10 at [13].
        byte[] f = bytes(0x40, 0, seq, 0x0A, 12, 31, 24, 8, 30, glucose, glucose >> 8, 0, flag, flag >> 8, 0, 0);
        // Covers the 10 bytes from index 4, [4..13], starting from 0xFFFF; the result is stored
        // little-endian in the two trailing bytes.
        int crc = BleDeviceCRC.calcCrc16(f, 4, 10, 0xFFFF);
        f[14] = (byte) crc;
        f[15] = (byte) (crc >> 8);
        return f;
    }

    @Test
    public void enuoMeterReadsGlucoseAndKetone() throws Exception {
        Peripheral meter = peripheral("00:11:22:33:44:10", "BLE-ENUO 10").service(ENUO_SERVICE, ENUO_RECEIVE, ENUO_SEND);
        module.startScanGlucose();
        meter.discovered();
        assertEquals("BLE-ENUO 10", event("DISCOVER_BT_DEVICE", 1).getString("deviceName"));
        connect(meter);

        // 108 mg/dL / 18 = 6.0 mmol/L for displayValue, while value keeps the raw mg/dL.
        meter.notify(ENUO_RECEIVE, enuoFrame(0x05, 108, 0));
        ReadableMap glucose = event("RESULT_BT_DEVICE", 1);
        assertEquals("glucose", glucose.getString("resultType"));
        assertEquals("108", glucose.getString("value"));
        assertEquals("6.0", glucose.getString("displayValue"));
        // The frame's month 12, day 31, year 24 and time 08:30 become 2024-12-31 08:30 in local
        // time, as epoch milliseconds.
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-12-31 08:30").getTime()),
                glucose.getString("deviceTime"));
        // The driver acknowledges each accepted frame with 0xFF followed by that frame's sequence.
        await("ack FF 05", () -> Arrays.equals(bytes(0xFF, 0x05), meter.written()));

        // Flag 0x1000 makes the driver report a ketone, and the raw 15 is shown as 1.5.
        meter.notify(ENUO_RECEIVE, enuoFrame(0x06, 15, 0x1000));
        ReadableMap ketone = event("RESULT_BT_DEVICE", 2);
        assertEquals("ketone", ketone.getString("resultType"));
        assertEquals("1.5", ketone.getString("displayValue"));
        await("ack FF 06", () -> Arrays.equals(bytes(0xFF, 0x06), meter.written()));

        assertEquals(1, connectedGlucoseMeters());
        module.disconnectGlucose(meter.mac);
        // Disconnecting is asynchronous, so the test polls the connected list until it is empty.
        await("the meter leaves the connected list", () -> connectedGlucoseMeters() == 0);
        assertEquals(meter.mac, event("DISCONNECT_BT_DEVICE", 1).getString("deviceMac"));
    }

    /**
     * Reads settled[1] right after the call, so it relies on getConnectedGlucose settling its
     * promise before returning.
     */
    private int connectedGlucoseMeters() {
        ReactHost.Result result = new ReactHost.Result();
        module.getConnectedGlucose(result.promise);
        return ((ReadableArray) result.settled[1]).size();
    }

    @Test
    public void g3400MeterReads() {
        // The G3400 uses the same service and characteristics as the other ENUO meters; its name
        // selects the 14-byte layout.
        Peripheral meter = peripheral("00:11:22:33:44:11", "ENUO-G3400 11").service(ENUO_SERVICE, ENUO_RECEIVE, ENUO_SEND);
        module.startScanGlucose();
        connect(meter.discovered());

        // 14-byte frame: 40 ? seq 08 month day year hour minute second glucose(BE, 15 bits) crc(LE over [4..11]).
        byte[] frame = bytes(0x40, 0, 0x07, 0x08, 12, 31, 24, 8, 30, 45, 0x00, 0x6C, 0, 0);
        // This CRC covers the 8 bytes [4..11]; the glucose is big-endian, so 0x00 0x6C is 108.
        int crc = BleDeviceCRC.calcCrc16(frame, 4, 8, 0xFFFF);
        frame[12] = (byte) crc;
        frame[13] = (byte) (crc >> 8);
        meter.notify(ENUO_RECEIVE, frame);
        ReadableMap result = event("RESULT_BT_DEVICE", 1);
        assertEquals("108", result.getString("value"));
        assertEquals("6.0", result.getString("displayValue")); // 108 mg/dL / 18
        await("ack FF 07", () -> Arrays.equals(bytes(0xFF, 0x07), meter.written()));
    }

    @Test
    public void biolandMeterReadsAfterItsHandshake() {
        Peripheral meter = peripheral("00:11:22:33:44:12", "Bioland-BGM 12").service(BENE_SERVICE, BENE_SEND, BENE_RECEIVE);
        module.startScanGlucose();
        connect(meter.discovered());
        // The driver writes this fixed handshake after connecting and before any reading is sent.
        await("handshake", () -> Arrays.equals(bytes(0x5A, 0x0A, 0x00, 0x11, 0x0C, 0x0D, 0x0F, 0x0E, 0x26, 0xD3), meter.written()));

        // The glucose is the last two bytes, little-endian: 0x6C 0x00 = 108 mg/dL.
        meter.notify(BENE_RECEIVE, bytes(0x55, 0x0E, 0x03, 24, 12, 31, 0, 8, 30, 0x6C, 0x00));
        ReadableMap result = event("RESULT_BT_DEVICE", 1);
        assertEquals("108", result.getString("value"));
        assertEquals("6.0", result.getString("displayValue"));
    }

    /** 20-byte frame: 4 header bytes, command, 7 bytes, year month day hour minute, value(LE, 15 bits), 1 byte. */
    private static byte[] beneCheckFrame(int command, int value) {
        // The command byte sits at [4] and the value's low and high bytes at [17] and [18]; the
        // high byte is limited to 15 bits only as far as the driver's parse masks it.
        return bytes(0x24, 0x50, 0x43, 0x4C, command, 0, 0, 0, 0, 0, 0, 0, 24, 12, 31, 8, 30, value, value >> 8, 0);
    }

    @Test
    public void beneCheckMeterTellsGlucoseFromUricAcid() {
        Peripheral meter = peripheral("00:11:22:33:44:13", "BeneCheck 13").service(BENE_SERVICE, BENE_SEND, BENE_RECEIVE);
        // The all-device scan reports finds as DISCOVER_ALL_BT_DEVICE, not the glucose scan's
        // event.
        module.startScanDevice();
        meter.discovered();
        assertEquals(meter.mac, event("DISCOVER_ALL_BT_DEVICE", 1).getString("deviceMac"));
        connect(meter);

        // Command 0x41 is read as glucose and 0x51 as uric acid, on the same characteristic.
        meter.notify(BENE_RECEIVE, beneCheckFrame(0x41, 108));
        ReadableMap glucose = event("RESULT_BT_DEVICE", 1);
        assertEquals("glucose", glucose.getString("resultType"));
        assertEquals("6.0", glucose.getString("displayValue"));
        await("ack", () -> Arrays.equals(bytes(0x24, 0x50, 0x43, 0x4C, 0x01, 0, 0, 0, 0, 0, 0x0E), meter.written()));

        meter.notify(BENE_RECEIVE, beneCheckFrame(0x51, 50));
        ReadableMap uricAcid = event("RESULT_BT_DEVICE", 2);
        assertEquals("adid", uricAcid.getString("resultType"));
        assertEquals("50", uricAcid.getString("value"));
        // The raw 50 is kept as value, and displayValue is the converted figure with three
        // decimals.
        assertEquals("297.000", uricAcid.getString("displayValue"));
    }

    @Test
    public void accuChekMeterSkipsRecordsTooShortAndReads() {
        Peripheral meter = peripheral("00:11:22:33:44:14", "Accu-Chek 14").service(ACCU_SERVICE, ACCU_MEASUREMENT, ACCU_CONTEXT, ACCU_RACP);
        module.startScanGlucose();
        connect(meter.discovered());
        // Once subscribed, the driver asks the control point for stored records with 01 06.
        await("stored records requested", () -> Arrays.equals(bytes(0x01, 0x06), meter.written()));

        // 13 bytes: the time offset is flagged, so the concentration at [12..13] is cut off.
        meter.notify(ACCU_MEASUREMENT, bytes(0x03, 0x01, 0x00, 0xE8, 0x07, 12, 31, 8, 30, 0, 0, 0, 0x63));
        // The 13-byte record produced no event, so the first result comes from this full record:
        // 99 mg/dL gives value 55 and display 5.5.
        meter.notify(ACCU_MEASUREMENT, ACCU_RECORD);
        ReadableMap result = event("RESULT_BT_DEVICE", 1);
        assertEquals("55", result.getString("value"));
        assertEquals("5.5", result.getString("displayValue"));
        // Waiting a while and still finding one event shows that the short record was dropped, not
        // merely delayed.
        BleTestDevices.settle(200);
        assertEquals(1, host.events("RESULT_BT_DEVICE").size());
    }

    @Test
    public void hmdMeterReadsAndTheMeterConnectedBeforeIsDisconnected() {
        Peripheral first = peripheral("00:11:22:33:44:15", "BLE-ENUO 15").service(ENUO_SERVICE, ENUO_RECEIVE, ENUO_SEND);
        Peripheral meter = peripheral("00:11:22:33:44:16", "Glucose 16").service(ACCU_SERVICE, ACCU_MEASUREMENT);
        module.startScanGlucose();
        connect(first.discovered());
        connect(meter.discovered());
        // Connecting the second meter disconnects the ENUO meter connected before it.
        assertEquals(first.mac, event("DISCONNECT_BT_DEVICE", 1).getString("deviceMac"));

        // Glucose Measurement: flags 02, sequence, base time, SFLOAT 108e-5 kg/L (108 mg/dL), type/location.
        meter.notify(ACCU_MEASUREMENT, bytes(0x02, 0x01, 0x00, 0xE8, 0x07, 12, 31, 8, 30, 0, 0x6C, 0xB0, 0x11));
        ReadableMap result = event("RESULT_BT_DEVICE", 1);
        assertEquals(meter.mac, result.getString("deviceMac"));
        // 108 mg/dL read from the SFLOAT becomes 6.0 mmol/L.
        assertEquals("6.0", result.getString("displayValue"));
    }

    @Test
    public void framesFailingTheChecksAreDroppedAndAnUnknownMeterIsAnError() {
        Peripheral meter = peripheral("00:11:22:33:44:17", "ENUO_17").service(ENUO_SERVICE, ENUO_RECEIVE, ENUO_SEND);
        module.startScanDevice();
        connect(meter.discovered());

        byte[] badCrc = enuoFrame(0x21, 100, 0);
        // Changing the low CRC byte makes the frame fail its check without touching the reading.
        badCrc[14]++;
        meter.notify(ENUO_RECEIVE, badCrc);
        meter.notify(ENUO_RECEIVE, enuoFrame(0x22, 108, 0));
        // Repeats sequence 0x22, so the driver drops it as a duplicate; 0x23 is then accepted
        // again.
        meter.notify(ENUO_RECEIVE, enuoFrame(0x22, 126, 0));
        meter.notify(ENUO_RECEIVE, enuoFrame(0x23, 144, 0));
        await("two readings", () -> host.events("RESULT_BT_DEVICE").size() >= 2);
        BleTestDevices.settle(200);
        List<Object> results = host.events("RESULT_BT_DEVICE");
        assertEquals(2, results.size());
        assertEquals("108", ((ReadableMap) results.get(0)).getString("value"));
        assertEquals("144", ((ReadableMap) results.get(1)).getString("value"));

        // This MAC was never discovered, so the connection attempt ends in an ERROR_BT_DEVICE with
        // connectError.
        module.connectSingleDevice("00:11:22:33:44:99");
        ReadableMap error = event("ERROR_BT_DEVICE", 1);
        assertEquals("00:11:22:33:44:99", error.getString("deviceMac"));
        assertEquals("connectError", error.getString("deviceStatus"));
    }

    @Test
    public void meterPairedBeforeItIsConnectedStillReads() {
        Peripheral meter = peripheral("00:11:22:33:44:18", "BLE-ENUO 18").service(ENUO_SERVICE, ENUO_RECEIVE, ENUO_SEND);
        module.startScanGlucose();
        meter.discovered();
        // Bonding happens before the connection, and settle gives any bond-state handling time to
        // finish first.
        meter.bond();
        BleTestDevices.settle(200);

        connect(meter);
        meter.notify(ENUO_RECEIVE, enuoFrame(0x31, 108, 0));
        assertEquals("6.0", event("RESULT_BT_DEVICE", 1).getString("displayValue"));
    }

    @Test
    public void autoConnectAccuConnectsTheBondedMeterOfThatMac() {
        Peripheral meter = peripheral("00:11:22:33:44:19", "Accu-Chek 19").service(ACCU_SERVICE, ACCU_MEASUREMENT, ACCU_CONTEXT, ACCU_RACP);
        Peripheral other = peripheral("00:11:22:33:44:20", "Accu-Chek 20").service(ACCU_SERVICE, ACCU_MEASUREMENT, ACCU_CONTEXT, ACCU_RACP);
        // The other meter is bonded first, so the driver must choose by MAC and not take the first
        // bonded device.
        BleTestDevices.bondedDevices(other, meter);

        module.autoConnectAccu(meter.mac);
        meter.connected();
        assertEquals(meter.mac, event("CONNECTED_BT_DEVICE", 1).getString("deviceMac"));
        // No GATT was ever opened to the other meter.
        assertTrue(shadowOf(other.device).getBluetoothGatts().isEmpty());
        meter.notify(ACCU_MEASUREMENT, ACCU_RECORD);
        ReadableMap result = event("RESULT_BT_DEVICE", 1);
        assertEquals("55", result.getString("value"));
        assertEquals("5.5", result.getString("displayValue"));

        // No bonded device has this MAC, so autoConnectAccu reports an error for it.
        module.autoConnectAccu("00:11:22:33:44:98");
        assertEquals("00:11:22:33:44:98", event("ERROR_BT_DEVICE", 1).getString("deviceMac"));
    }

    @Test
    public void uricAcidMeterReads() {
        Peripheral meter = peripheral("00:11:22:33:44:21", "BeneCheck 21").service(BENE_SERVICE, BENE_SEND, BENE_RECEIVE);
        // The uric-acid scan reports finds through DISCOVER_DYG_BT_DEVICE.
        module.startScanACID();
        meter.discovered();
        assertEquals(meter.mac, event("DISCOVER_DYG_BT_DEVICE", 1).getString("deviceMac"));
        module.connectACID(meter.mac);
        meter.connected();
        // connectACID turns on notifications by writing the enable value to the descriptor.
        await("notifications on", () -> Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, meter.written()));
        // Gives the connection time to be recorded before the connected-ACID list is queried.
        BleTestDevices.settle(300);

        ReactHost.Result connected = new ReactHost.Result();
        module.getConnectedACID(connected.promise);
        assertEquals(meter.mac, ((ReadableArray) connected.settled[1]).getMap(0).getString("deviceMac"));

        meter.notify(BENE_RECEIVE, beneCheckFrame(0x51, 50));
        // On this path both uric-acid and glucose results are emitted as RESULT_ACID, not
        // RESULT_BT_DEVICE.
        ReadableMap uricAcid = event("RESULT_ACID", 1);
        assertEquals("adid", uricAcid.getString("resultType"));
        assertEquals("297.000", uricAcid.getString("displayValue"));

        meter.notify(BENE_RECEIVE, beneCheckFrame(0x41, 108));
        ReadableMap glucose = event("RESULT_ACID", 2);
        assertEquals("glucose", glucose.getString("resultType"));
        assertEquals("6.0", glucose.getString("displayValue"));
    }

    @Test
    public void accuChekMeterIsAskedOneThingAtATimeAndReadByItsFlags() {
        Peripheral meter = peripheral("00:11:22:33:44:22", "Accu-Chek 22").service(ACCU_SERVICE, ACCU_MEASUREMENT, ACCU_CONTEXT, ACCU_RACP);
        module.startScanGlucose();
        meter.discovered();
        module.connectSingleDevice(meter.mac);
        // The meter answers each descriptor write only when the test lets it, as a real one answers later.
        ShadowBluetoothGatt gatt = Shadow.extract(meter.gatt());
        BluetoothGattCallback app = gatt.getGattCallback();
        List<Runnable> answers = new CopyOnWriteArrayList<>();
        // The wrapper forwards connection and service discovery at once but stores each
        // descriptor-write callback, so the test decides when each subscription finishes.
        gatt.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                answers.add(() -> app.onDescriptorWrite(g, d, status));
            }
        });
        meter.connected();
        // For each of the three subscriptions, exactly one descriptor write is pending and the
        // record request has not been written until the previous answer is released, which shows
        // the driver queues one request at a time.
        for (int i = 1; i <= 3; i++) {
            int n = i;
            await("subscription " + n, () -> answers.size() >= n);
            BleTestDevices.settle(100);
            assertEquals(n, answers.size());
            assertFalse(Arrays.equals(bytes(0x01, 0x06), meter.written()));
            answers.get(n - 1).run();
        }
        // Only after the third subscription is answered does the driver request the stored
        // records.
        await("stored records requested", () -> Arrays.equals(bytes(0x01, 0x06), meter.written()));
        // Later callbacks go straight to the app's callback again.
        gatt.setGattCallback(app);

        // Measurement Context (carbohydrate, meal, tester, exercise, medication, HbA1c) is no reading.
        meter.notify(ACCU_CONTEXT, bytes(0x5F, 0x01, 0x00, 0x01, 0x32, 0xF0, 0x01, 0x11, 0x3C, 0x00, 0x32, 0x01, 0x0A, 0xD0, 0x3E, 0xF0));
        // No time offset: the concentration (99e-5 kg/L) sits at [10..11].
        meter.notify(ACCU_MEASUREMENT, bytes(0x02, 0x02, 0x00, 0xE8, 0x07, 12, 31, 8, 30, 0, 0x63, 0xB0, 0x11));
        // Time offset and mol/L: 55e-4 mol/L.
        meter.notify(ACCU_MEASUREMENT, bytes(0x07, 0x03, 0x00, 0xE8, 0x07, 12, 31, 8, 30, 0, 0, 0, 0x37, 0xC0, 0x11));
        // Flags 0x02 put 99e-5 kg/L (99 mg/dL) at [10..11], and flags 0x07 add the time offset and
        // mol/L units, putting 55e-4 mol/L (5.5 mmol/L) at [12..13]; both give value 55.
        assertEquals("55", event("RESULT_BT_DEVICE", 1).getString("value"));
        assertEquals("55", event("RESULT_BT_DEVICE", 2).getString("value"));
        BleTestDevices.settle(200);
        // Two events in total means the Measurement Context frame produced no reading.
        assertEquals(2, host.events("RESULT_BT_DEVICE").size());
    }

    @Test
    public void twoMetersSendingTheSameSequenceAreBothRead() {
        Peripheral first = peripheral("00:11:22:33:44:23", "ENUO_23").service(ENUO_SERVICE, ENUO_RECEIVE, ENUO_SEND);
        Peripheral second = peripheral("00:11:22:33:44:24", "ENUO_24").service(ENUO_SERVICE, ENUO_RECEIVE, ENUO_SEND);
        module.startScanDevice();
        connect(first.discovered());
        connect(second.discovered());

        // Both meters send sequence 0x41, and the second is still read, so the duplicate check
        // keeps a last sequence per meter.
        first.notify(ENUO_RECEIVE, enuoFrame(0x41, 108, 0));
        assertEquals("108", event("RESULT_BT_DEVICE", 1).getString("value"));
        second.notify(ENUO_RECEIVE, enuoFrame(0x41, 126, 0));
        ReadableMap result = event("RESULT_BT_DEVICE", 2);
        assertEquals(second.mac, result.getString("deviceMac"));
        assertEquals("126", result.getString("value"));
    }

    @Test
    public void lipidPanelConnectedAsAMeterLeavesTheOtherMetersReading() {
        // A lipid panel is identified by its own service UUID and sends a text report instead of
        // binary frames.
        Peripheral panel = peripheral("00:11:22:33:44:25", "iGate 25")
                .service(BleNativeCholesterolDevice.UUID_BTLE_SERVICE, BleNativeCholesterolDevice.UUID_BTLE_RECEIVE);
        Peripheral meter = peripheral("00:11:22:33:44:26", "BLE-ENUO 26").service(ENUO_SERVICE, ENUO_RECEIVE, ENUO_SEND);
        module.startScanDevice();
        panel.discovered();
        module.connectSingleDevice(panel.mac);
        panel.connected();
        panel.bond();
        await("notifications on", () -> Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, panel.written()));
        // A CRLF-separated report ending in a blank line, with each result as a name, value and
        // unit.
        panel.notify(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE, ("iGate\r\nDATE\r\nCHOL: 180 mg/dL\r\nHDL: 50 mg/dL\r\n"
                + "TRIG: 150 mg/dL\r\nTC/HDL: 3.6\r\nLDL: 100 mg/dL\r\n\r\n").getBytes(StandardCharsets.UTF_8));

        // After the panel has connected and reported, a glucose meter still connects and its
        // reading arrives.
        connect(meter.discovered());
        meter.notify(ENUO_RECEIVE, enuoFrame(0x42, 108, 0));
        assertEquals("6.0", event("RESULT_BT_DEVICE", 1).getString("displayValue"));
    }

    @Test
    @Config(shadows = GattRequests.class)
    public void autoConnectAccuLetsTheSystemConnectWhenTheMeterIsInRange() {
        Peripheral meter = peripheral("00:11:22:33:44:22", "Accu-Chek 22").service(ACCU_SERVICE, ACCU_MEASUREMENT, ACCU_CONTEXT, ACCU_RACP);
        BleTestDevices.bondedDevices(meter);
        module.autoConnectAccu(meter.mac);
        meter.connected();
        assertEquals(meter.mac, event("CONNECTED_BT_DEVICE", 1).getString("deviceMac"));
        // The list is static and filled only while this shadow is installed, so the single request
        // from autoConnectAccu is expected to ask for autoConnect true.
        assertEquals(Arrays.asList(true), GattRequests.autoConnect);
    }

    /** Robolectric's device shadow, also noting the autoConnect of each GATT connection the app asks for. */
    @Implements(BluetoothDevice.class)
    public static class GattRequests extends ShadowBluetoothDevice {
        /**
         * Static, so it keeps entries across every connection made while the shadow is active.
         */
        static final List<Boolean> autoConnect = new ArrayList<>();

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean auto, BluetoothGattCallback callback) {
            // Records the flag, then leaves the connection itself to Robolectric's shadow.
            autoConnect.add(auto);
            return super.connectGatt(context, auto, callback);
        }
    }
}
