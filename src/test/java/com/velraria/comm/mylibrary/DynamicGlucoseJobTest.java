/*
 * Drives RNMethodModule's DYG calls against a simulated transmitter and checks both directions:
 * the bytes each call writes to the channel, and the JS events the transmitter's replies raise.
 * Each module test first runs connect, which sets the transmitter field that every later helper
 * writes to or notifies on. Replies are pushed with reply and read back through last or nth, which
 * poll the events the host has recorded. replyHandled covers replies that raise no event by
 * waiting on the library's update loop instead. The last test bypasses the module and drives the
 * older Bt4Th SDK directly, checking what it hands its callback.
 */
package com.velraria.comm.mylibrary;

import static com.velraria.comm.mylibrary.BleTestDevices.await;
import static com.velraria.comm.mylibrary.BleTestDevices.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.Bt4ThCallback;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.impl.Bt4ThFacadeImpl;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.impl.IBtConnectionImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Continuous glucose monitors through RNMethodModule: a "TH-" or "TC-" transmitter whose one channel (ffb2) takes
 * the commands and notifies the replies and live samples.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicGlucoseJobTest {
    /**
     * The one characteristic the fake transmitter offers under its service: commands are written
     * to it and every reply and live sample is notified on it.
     */
    private static final String CHANNEL = "0000ffb2-0000-1000-8000-00805f9b34fb";
    /**
     * Sent as a whole frame in place of a normal reply; the tests expect it to fail the pending
     * call, not to be read as data.
     */
    private static final int[] FAILED = {0xFF, 0x11, 0x33, 0x55, 0xEE};

    private ReactHost host;
    private RNMethodModule module;
    /**
     * Set by connect; reply, replyHandled and assertWritten all act on it, so connect must run
     * first.
     */
    private BleTestDevices.Peripheral transmitter;

    @Before
    public void setUp() throws Exception {
        // The simulated adapter is switched on before each test gets a fresh host and its
        // RNMethodModule.
        BleTestDevices.adapterOn();
        host = ReactHost.start();
        module = host.module(RNMethodModule.class);
    }

    /** Scan, connect: the channel is ready. */
    private String connect(String name, String mac) {
        // Only the advertised name changes between tests; its "TH-" or "TC-" prefix selects the
        // transmitter type.
        transmitter = BleTestDevices.peripheral(mac, name).service("0000ffb0-0000-1000-8000-00805f9b34fb", CHANNEL);
        // The scan must already be running when discovered() fires, so that the peripheral becomes
        // a DISCOVER_DYG_BT_DEVICE event.
        module.startScanDynamicGlucose();
        transmitter.discovered();
        assertEquals(mac, last("DISCOVER_DYG_BT_DEVICE").getString("deviceMac"));
        // Connecting is complete only once DYG_CREATED_CHANNEL arrives, and commands are sent only
        // after that.
        module.connectDynamicGlucose(mac);
        transmitter.connected();
        assertEquals(mac, last("DYG_CREATED_CHANNEL").getString("deviceMac"));
        return mac;
    }

    private void reply(int... frame) {
        // bytes turns the int values into a byte array, so frames can be written as 0xFF-style
        // literals.
        transmitter.notify(CHANNEL, bytes(frame));
    }

    /** A reply that makes no event: waits until the library's worker loop has handled it. */
    private void replyHandled(int... frame) {
        reply(frame);
        AtomicBoolean handled = new AtomicBoolean();
        // The marker is queued on the same update loop that handles replies, so its flag is set
        // only after the reply ahead of it has been handled, provided the loop runs tasks in
        // order.
        BleDeviceManager.s_instance.getUpdateLoop().postIfNeeded(() -> handled.set(true));
        await("the reply handled", handled::get);
    }

    private void assertWritten(int... command) {
        // Compares the expected command with what the transmitter reports as written to the
        // channel.
        assertArrayEquals(bytes(command), transmitter.written());
    }

    private ReadableMap last(String event) {
        // Waits for at least one event of that name and returns the newest; an earlier event with
        // the same name satisfies the wait at once.
        await(event, () -> !host.events(event).isEmpty());
        return (ReadableMap) host.events(event).get(host.events(event).size() - 1);
    }

    private ReadableMap nth(String event, int n) {
        // n is zero-based: the wait ends when more than n events exist, so nth(event, 1) needs
        // two.
        await(event + " #" + n, () -> host.events(event).size() > n);
        return (ReadableMap) host.events(event).get(n);
    }

    private static void assertData(ReadableMap event, int dataIndex, double... values) {
        // dataIndex is the packet's position within one history request, and each value is
        // compared within 1e-9 because the values are scaled doubles.
        assertEquals(dataIndex, event.getInt("dataIndex"));
        ReadableArray list = event.getArray("dataList");
        assertEquals(values.length, list.size());
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], list.getDouble(i), 1e-9);
        }
    }

    /** Each DYG call writes its command (GET 01, SET 02); the transmitter's reply comes back as the call's event. */
    @Test
    public void transmitterJob() {
        String mac = connect("TH-0001", "00:11:22:33:44:55");

        module.doAuthorizationDYG(mac, 1);
        // A GET (01) command: 0B followed by six zero bytes; a command reply has three leading
        // bytes, then the echoed type and command, then any payload.
        assertWritten(0x01, 0x0B, 0, 0, 0, 0, 0, 0);
        reply(0, 0, 0, 0x01, 0x0B, 0x01);
        assertTrue(last("DYG_ON_DO_AUTHORIZATION").getBoolean("isSuc"));

        module.getMonitorStatusDYG(mac, 2);
        assertWritten(0x01, 0x08);
        // The payload byte 00 reads as "not monitoring".
        reply(0, 0, 0, 0x01, 0x08, 0x00);
        assertFalse(last("DYG_ON_GET_MONITOR_STATUS").getBoolean("isStartMonitor"));

        module.startMonitorDYG(mac, 3);
        // A SET (02) of command 08 with value 01 starts monitoring; stopMonitor later writes the
        // same command with 00.
        assertWritten(0x02, 0x08, 0x01);
        reply(0, 0, 0, 0x02, 0x08);
        assertTrue(last("DYG_ON_START_MONITOR").getBoolean("isSuc"));

        // A live 9-byte frame: sample 5, current 300 x 0.1.
        reply(0x00, 0x2C, 0x01, 0, 0, 0x05, 0x00, 0x2C, 0x01);
        // The index 5 comes from the little-endian bytes 05 00; value 30.0 is 0x012C = 300 times
        // 0.1.
        ReadableMap live = last("DYG_ON_UPDATE_NEW_DATA");
        assertEquals(5, live.getInt("index"));
        assertEquals(30.0, live.getDouble("value"), 1e-9);

        module.getAllDataCountDYG(mac, 4);
        assertWritten(0x01, 0x06);
        // The count payload 2C 01 is little-endian: 0x012C = 300.
        reply(0, 0, 0, 0x01, 0x06, 0x2C, 0x01);
        assertEquals(300, last("DYG_ON_GET_ALL_DATA_COUNT").getInt("count"));

        // History in odd-length packets: the word split across two packets is joined.
        module.getAllDataDYG(mac, 5);
        assertWritten(0x01, 0x07);
        // Packet one, 2C 01 10, gives 0x012C = 300, i.e. 30.0, and holds the odd byte 10; packet
        // two's first byte 00 completes 0x0010 = 16, i.e. 1.6, then 07 00 gives 0.7. Each packet
        // is its own event with dataIndex 0 and 1.
        reply(0x2C, 0x01, 0x10);
        reply(0x00, 0x07, 0x00);
        assertData(nth("DYG_ON_GET_ALL_DATA", 0), 0, 30.0);
        assertData(nth("DYG_ON_GET_ALL_DATA", 1), 1, 1.6, 0.7);

        module.getAllDataFromIndexDYG(mac, 6, 0x1234);
        // The start index 0x1234 follows 01 05 in little-endian order.
        assertWritten(0x01, 0x05, 0x34, 0x12);
        reply(0x64, 0x00);
        // 64 00 = 100 gives 10.0; dataIndex starts again at 0 for this request, while nth keeps
        // counting every event of the name.
        assertData(nth("DYG_ON_GET_ALL_DATA", 2), 0, 10.0);

        module.getNumberDataFromIndexDYG(mac, 7, 0x0102, 3);
        // The count 3 is written first as 03 00, then the start index 0x0102 as 02 01, both
        // little-endian.
        assertWritten(0x01, 0x04, 0x03, 0x00, 0x02, 0x01);
        reply(0xC8, 0x00);
        assertData(nth("DYG_ON_GET_ALL_DATA", 3), 0, 20.0);

        module.getBatteryDYG(mac, 8);
        assertWritten(0x01, 0x11);
        reply(0x00, 0x2C, 0x01, 0x01, 0x11);
        // 3.0 matches 0x012C = 300 scaled by 0.01.
        assertEquals(3.0, last("DYG_ON_GET_BATTERY").getDouble("value"), 1e-9);

        module.getNameDYG(mac, 9);
        assertWritten(0x01, 0x0F);
        // The bytes after the echoed 01 0F are read as the name's characters.
        reply(0, 0, 0, 0x01, 0x0F, 'C', 'G', 'M', '-', '7');
        assertEquals("CGM-7", last("DYG_ON_GET_NAME").getString("name"));

        module.stopMonitorDYG(mac, 10);
        assertWritten(0x02, 0x08, 0x00);
        reply(0, 0, 0, 0x02, 0x08);
        assertTrue(last("DYG_ON_STOP_MONITOR").getBoolean("isSuc"));

        // Another "TH-" transmitter in range is let go; this one stays.
        BleTestDevices.peripheral("00:11:22:33:44:66", "TH-0002").discovered();
        module.disconnecAllDYGDevicetWithout(mac);
        // The other transmitter is dropped asynchronously, so the test polls until the manager no
        // longer holds it, then checks that the kept one is still there.
        await("the other dropped", () -> BleDeviceManager.s_instance.getDevice("00:11:22:33:44:66") == null);
        assertNotNull(BleDeviceManager.s_instance.getDevice(mac));

        // Losing the link raises DISCONNECT_BT_DEVICE with the transmitter's mac.
        transmitter.linkLost();
        assertEquals(mac, last("DISCONNECT_BT_DEVICE").getString("deviceMac"));
    }

    /** A "TC-" transmitter goes through the same calls and callback (its protocol has no battery). */
    @Test
    public void typeTwoTransmitter() {
        String mac = connect("TC-0001", "00:11:22:33:44:77");

        module.doAuthorizationDYG(mac, 1);
        assertWritten(0x01, 0x0B, 0, 0, 0, 0, 0, 0);
        // This type's authorization reply has no trailing status byte and is still reported as
        // success.
        reply(0, 0, 0, 0x01, 0x0B);
        assertTrue(last("DYG_ON_DO_AUTHORIZATION").getBoolean("isSuc"));

        module.startMonitorDYG(mac, 2);
        assertWritten(0x02, 0x08, 0x01);
        reply(0, 0, 0, 0x02, 0x08);
        assertTrue(last("DYG_ON_START_MONITOR").getBoolean("isSuc"));

        reply(0x00, 0x2C, 0x01, 0, 0, 0x06, 0x00, 0x2D, 0x01);
        // The live frame has the same layout; only the index, 6 from bytes 06 00, is checked.
        assertEquals(6, last("DYG_ON_UPDATE_NEW_DATA").getInt("index"));

        module.getAllDataCountDYG(mac, 3);
        reply(0, 0, 0, 0x01, 0x06, 0x02, 0x00);
        assertEquals(2, last("DYG_ON_GET_ALL_DATA_COUNT").getInt("count"));

        module.getAllDataDYG(mac, 4);
        reply(0x2C, 0x01, 0x10);
        // The byte 10 held back from the first packet is completed by this lone 00 to 0x0010 = 16,
        // i.e. 1.6.
        reply(0x00);
        assertData(nth("DYG_ON_GET_ALL_DATA", 0), 0, 30.0);
        assertData(nth("DYG_ON_GET_ALL_DATA", 1), 1, 1.6);

        module.getNameDYG(mac, 5);
        reply(0, 0, 0, 0x01, 0x0F, 'T', 'C');
        assertEquals("TC", last("DYG_ON_GET_NAME").getString("name"));

        // The failure reply to a status request: the event comes without a status.
        module.getMonitorStatusDYG(mac, 6);
        reply(FAILED);
        // The key is missing altogether rather than false, which is why hasKey is checked instead
        // of getBoolean.
        assertFalse(last("DYG_ON_GET_MONITOR_STATUS").hasKey("isStartMonitor"));
    }

    /** The transmitter's FF113355EE reply reports failure, and the transmitter keeps being heard. */
    @Test
    public void failureReply() {
        String mac = connect("TH-0003", "00:11:22:33:44:88");

        module.startMonitorDYG(mac, 1);
        reply(FAILED);
        // For start monitor, the failure frame still raises the event, with isSuc false.
        assertFalse(last("DYG_ON_START_MONITOR").getBoolean("isSuc"));

        module.getAllDataCountDYG(mac, 2);
        replyHandled(FAILED);
        module.getMonitorStatusDYG(mac, 3);
        replyHandled(FAILED);
        module.getNumberDataFromIndexDYG(mac, 4, 0, 1);
        replyHandled(FAILED);

        module.stopMonitorDYG(mac, 5);
        // A normal stop reply still gets through afterwards, showing the failures neither ended
        // the link nor stalled reply handling.
        reply(0, 0, 0, 0x02, 0x08);
        assertTrue(last("DYG_ON_STOP_MONITOR").getBoolean("isSuc"));
        assertTrue(host.events("DYG_ON_GET_ALL_DATA_COUNT").isEmpty());
        assertTrue(host.events("DYG_ON_GET_MONITOR_STATUS").isEmpty());
    }

    /** What the older Bt4Th SDK reports to the context its caller hands it. */
    static class Bt4ThCaller extends ContextWrapper implements Bt4ThCallback {
        /**
         * Records, in arrival order, "connected", each failure as "failure <requestCode>" and each
         * success's data object; disconnects and live readings are not recorded.
         */
        final List<Object> heard = new ArrayList<>();

        Bt4ThCaller(Context base) {
            super(base);
        }

        @Override public void bt4ThConnectSucess() { heard.add("connected"); }
        @Override public void bt4ThFailure(int requestCode) { heard.add("failure " + requestCode); }
        @Override public void disConnectTh(UUID[] uuids) { }
        @Override public void bt4ThElec(Integer index, Double electric, Double value) { }
        @Override public void bt4ThSuccess(int requestCode, Object data) { heard.add(data); }
    }

    /** The older Bt4Th SDK on a "TH-" transmitter: a request before the link fails; linked, it writes and joins history. */
    @Test
    public void olderSdkTransmitter() {
        // Nothing is scanned on this path: the SDK connects by mac through connectTh.
        transmitter = BleTestDevices.peripheral("00:11:22:33:44:99", "TH-0009").service("0000ffb0-0000-1000-8000-00805f9b34fb", CHANNEL);
        Bt4ThCaller caller = new Bt4ThCaller(RuntimeEnvironment.getApplication());
        // The connection singleton is initialized with caller before the facade is created and
        // used.
        assertTrue(IBtConnectionImpl.getInstance().initialize(caller));
        Bt4ThFacadeImpl sdk = new Bt4ThFacadeImpl();

        sdk.getAllDataCount(caller, 1);
        // Before any link, the request fails straight away with its own request code.
        assertEquals(Arrays.asList("failure 1"), caller.heard);

        sdk.connectTh(caller, transmitter.mac);
        transmitter.connected();
        // The connect report comes after the earlier failure, and heard keeps that order.
        assertEquals(Arrays.asList("failure 1", "connected"), caller.heard);

        sdk.getAllData(caller, 2);
        assertWritten(0x01, 0x07);
        reply(0x2C, 0x01, 0x10);
        reply(0x00, 0x07, 0x00);
        // The same split-word history as the module path; each packet arrives as its own success,
        // at entries 2 and 3 after the two earlier reports.
        assertArrayEquals(new double[]{30.0}, unboxed(caller.heard.get(2)), 1e-9);
        assertArrayEquals(new double[]{1.6, 0.7}, unboxed(caller.heard.get(3)), 1e-9);
    }

    private static double[] unboxed(Object values) {
        // Success data arrives as Object; it is cast to Double[] and unboxed so assertArrayEquals
        // can compare it within a tolerance.
        return Arrays.stream((Double[]) values).mapToDouble(Double::doubleValue).toArray();
    }
}
