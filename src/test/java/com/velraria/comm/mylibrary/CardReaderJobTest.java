/*
 * Drives the ID-card reader through RNMethodModule's promise methods as JS would, with the reader
 * played over its RFCOMM socket's shadow. The test reads the app's request from the output sink,
 * checks it against READ_REQUEST and writes a reply frame into the input feeder. Each test starts
 * from a fresh ReactHost and BleDeviceManager. The reader is found by delivering LE scan sightings
 * until the manager lists a BTCSFZReaderDevice, and its socket is then taken from that device's
 * private field. The tests cover a full read, a bad check byte, a lost ACL link, a module rebuilt
 * after a reload and replies that overrun the reader's buffer.
 */
package com.velraria.comm.mylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.ReadableMap;
import com.velraria.comm.mylibrary.NativeDevice.InvsConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The ID-card reader "INVS300" through RNMethodModule: the reader is played over the RFCOMM socket's shadow,
 * answering with frames of the public ID-card reader standard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSleep.class)
public class CardReaderJobTest {
    private static final String MAC = "00:0E:0E:12:34:56";
    /** Read card (30 01), as the standard frames it. */
    private static final byte[] READ_REQUEST = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x30, 0x01, 0x32};

    private ReactHost host;
    private RNMethodModule module;
    private BleDeviceManager manager;
    private BluetoothDevice reader;

    @Before
    public void setUp() throws Exception {
        BleDeviceManager.s_instance = null; // each test's application gets its own manager, as a new process would
        host = ReactHost.start();
        module = host.module(RNMethodModule.class);
        manager = BleDeviceManager.get(null);
        // The adapter is enabled only now, after the host starts but before any test method starts
        // a scan.
        shadowOf(manager.getBluetoothAdapter()).setEnabled(true);
        reader = manager.getBluetoothAdapter().getRemoteDevice(MAC);
        // This name is what the manager sees when the reader is sighted, and sighted() then
        // requires a BTCSFZReaderDevice for it.
        shadowOf(reader).setName("INVS300-A1");
    }

    @Test
    public void scanConnectReadCardAndStop() throws Exception {
        ReactHost.Result connected = new ReactHost.Result();
        module.startCardReaderScan(connected.promise);
        // Sightings made before the scan's listener is set could be lost, so the test waits for
        // mDiscoverListener first.
        await(() -> manager.mDiscoverListener != null);
        sighted();
        await(() -> connected.settled != null);
        assertArrayEquals(new Object[]{"resolve", "connected"}, connected.settled);

        ShadowBluetoothSocket socket = Shadow.extract(socketOf());
        ReactHost.Result read = new ReactHost.Result();
        module.readCard(read.promise);
        // request() takes every byte written so far, so this also proves readCard sent exactly one
        // request frame and nothing more.
        assertArrayEquals(READ_REQUEST, request(socket.getOutputStreamSink()));
        // The reply is written only after the request has been seen, as a real reader answers.
        socket.getInputStreamFeeder().write(cardReply());
        await(() -> read.settled != null);
        assertEquals("resolve", read.settled[0]);
        ReadableMap card = (ReadableMap) read.settled[1];
        assertEquals("\u5f20\u4e09", card.getString("name"));
        assertEquals("\u7537", card.getString("sex"));
        // The reply's nation field is "01" and maps to entry 0 of InvsConst.Nation, so the codes
        // count from one.
        assertEquals(InvsConst.Nation[0], card.getString("nation"));
        assertEquals("19800101", card.getString("birth"));
        assertEquals("\u5317\u4eac\u5e02\u4e1c\u57ce\u533a1\u53f7", card.getString("address"));
        assertEquals("11010119800101001X", card.getString("idNo"));
        assertEquals("\u5317\u4eac\u5e02\u516c\u5b89\u5c40", card.getString("police"));
        assertEquals("20200101", card.getString("start"));
        assertEquals("20400101", card.getString("end"));

        // Kept in a local so the link's state can still be checked after the stop.
        BluetoothSocket link = socketOf();
        ReactHost.Result stopped = new ReactHost.Result();
        module.stopCardReaderScan(stopped.promise);
        // Checked without waiting, so stopCardReaderScan must settle its promise before it
        // returns.
        assertArrayEquals(new Object[]{"resolve", "disconnect"}, stopped.settled);
        assertFalse(link.isConnected());
    }

    @Test
    public void badChecksumRejectedAndLostLinkReported() throws Exception {
        connectReader();

        ShadowBluetoothSocket socket = Shadow.extract(socketOf());
        ReactHost.Result read = new ReactHost.Result();
        module.readCard(read.promise);
        assertArrayEquals(READ_REQUEST, request(socket.getOutputStreamSink()));
        byte[] reply = cardReply();
        // Flipping the lowest bit of the check byte breaks the XOR that cardReply computed, and
        // the app must reject with "no data".
        reply[reply.length - 1] ^= 1;
        socket.getInputStreamFeeder().write(reply);
        await(() -> read.settled != null);
        assertArrayEquals(new Object[]{"reject", "400", "no data"}, read.settled);

        // The reader goes out of range: the system reports the link down.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        // The lost link must reach JS as a DISCONNECT_BT_DEVICE event that carries the reader's
        // mac.
        await(() -> !host.events("DISCONNECT_BT_DEVICE").isEmpty());
        assertEquals(MAC, ((ReadableMap) host.events("DISCONNECT_BT_DEVICE").get(0)).getString("deviceMac"));

        ReactHost.Result again = new ReactHost.Result();
        module.readCard(again.promise);
        await(() -> again.settled != null);
        // After the lost link the manager no longer offers the reader, so the read fails with "no
        // device".
        assertArrayEquals(new Object[]{"reject", "400", "no device"}, again.settled);
    }

    /** One sighting of the reader in the BLE scan that the manager takes (it drops those between its scan windows). */
    private void sighted() throws Exception {
        BluetoothAdapter adapter = manager.getBluetoothAdapter();
        // Waits until the manager's scan has registered a callback; the first registered one is
        // used.
        await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        // At most 100 sightings, each fed only while the reader is still unlisted.
        for (int i = 0; i < 100 && manager.getDevice(MAC) == null; i++) {
            scan.onLeScan(reader, -60, new byte[0]);
            // A no-op posted to the update loop after the sighting serves as a marker: once it has
            // run, the loop has caught up, so the next getDevice check sees the sighting's result.
            CountDownLatch handled = new CountDownLatch(1);
            manager.getUpdateLoop().postDelay(handled::countDown, 0);
            assertTrue(handled.await(5, TimeUnit.SECONDS));
        }
        assertTrue(manager.getDevice(MAC) instanceof BTCSFZReaderDevice);
    }

    private BluetoothSocket socketOf() throws Exception {
        // Read by reflection from the private mSocket field on each call, so it returns whatever
        // socket the device holds at that moment.
        Field socket = BTCSFZReaderDevice.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        return (BluetoothSocket) socket.get(manager.getDevice(MAC));
    }

    private static byte[] request(InputStream sink) throws Exception {
        // Waits for at least one whole request and then takes every byte available, so any extra
        // bytes make the caller's equality check fail.
        await(() -> available(sink) >= READ_REQUEST.length);
        byte[] bytes = new byte[available(sink)];
        sink.read(bytes);
        return bytes;
    }

    /**
     * A failing available() counts as nothing yet, so await keeps polling instead of throwing.
     */
    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The standard's read-card reply: SW 00 00 90, text and photo lengths, 256 bytes of UCS-2LE text, the photo, the check byte. */
    private static byte[] cardReply() {
        // The frame is a 14-byte header, then ten text fields whose widths
        // 30+2+4+16+70+36+30+16+16+36 add up to 256 bytes, then a 1024-byte all-zero photo and a
        // check byte: 1295 bytes in all.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x05, 0x08, 0x00, 0x00, (byte) 0x90,
                0x01, 0x00, 0x04, 0x00}, 0, 14);
        text(frame, "\u5f20\u4e09", 30);
        text(frame, "1", 2);
        text(frame, "01", 4);
        text(frame, "19800101", 16);
        text(frame, "\u5317\u4eac\u5e02\u4e1c\u57ce\u533a1\u53f7", 70);
        text(frame, "11010119800101001X", 36);
        text(frame, "\u5317\u4eac\u5e02\u516c\u5b89\u5c40", 30);
        text(frame, "20200101", 16);
        text(frame, "20400101", 16);
        text(frame, "", 36);
        frame.write(new byte[1024], 0, 1024);
        byte[] bytes = frame.toByteArray();
        // The check byte is the XOR of every byte from index 5 on, so the first five header bytes
        // are left out; it is computed over the frame so far and then appended.
        byte chk = 0;
        for (int i = 5; i < bytes.length; i++) {
            chk ^= bytes[i];
        }
        frame.write(chk);
        return frame.toByteArray();
    }

    /** A text field: UCS-2LE, padded with spaces to its width in bytes. */
    private static void text(ByteArrayOutputStream frame, String value, int width) {
        StringBuilder padded = new StringBuilder(value);
        // Pads with spaces to width/2 characters, since each UTF-16LE character takes two bytes:
        // the two-character name becomes 15 characters, or 30 bytes, and the empty last field 18
        // spaces, or 36 bytes; a longer value is cut at width bytes by the write.
        while (padded.length() * 2 < width) {
            padded.append(' ');
        }
        // UTF_16LE writes no byte-order mark, so the field starts with its first character.
        byte[] bytes = padded.toString().getBytes(StandardCharsets.UTF_16LE);
        frame.write(bytes, 0, width);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 passes of idling the main looper and sleeping 10 ms, about 10 s; unlike
        // BleTestDevices.await, idle() runs due tasks without moving the clock.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is tested once more here, so one that turns true during the last pass
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void readerConnectedBeforeAReloadReadsThroughTheNewModule() throws Exception {
        connectReader();

        // JS reloads: the package builds a new module, whose connect methods have not run.
        RNMethodModule reloaded = ReactHost.start().module(RNMethodModule.class);
        ShadowBluetoothSocket socket = Shadow.extract(socketOf());
        ReactHost.Result read = new ReactHost.Result();
        reloaded.readCard(read.promise);
        assertArrayEquals(READ_REQUEST, request(socket.getOutputStreamSink()));
        socket.getInputStreamFeeder().write(cardReply());
        await(() -> read.settled != null);
        assertEquals("11010119800101001X", ((ReadableMap) read.settled[1]).getString("idNo"));
    }

    @Test
    public void repliesOverrunningTheBufferEndTheLinkInsteadOfLockingIt() throws Exception {
        connectReader();

        // Replies that no read clears pile up: two whole ones and the start of a third pass the 3000-byte buffer.
        ShadowBluetoothSocket socket = Shadow.extract(socketOf());
        byte[] reply = cardReply();
        socket.getInputStreamFeeder().write(reply);
        socket.getInputStreamFeeder().write(reply);
        // cardReply is 1295 bytes, so this writes 3001 - 2590 = 411 more: 3001 in all, one byte
        // past the buffer.
        socket.getInputStreamFeeder().write(reply, 0, 3001 - 2 * reply.length);
        await(() -> !host.events("DISCONNECT_BT_DEVICE").isEmpty());
        assertEquals(MAC, ((ReadableMap) host.events("DISCONNECT_BT_DEVICE").get(0)).getString("deviceMac"));
    }

    /** JS scans, the reader is sighted and JS connects it. */
    private void connectReader() throws Exception {
        // startScanDevice takes no promise, so sighted() itself waits for the scan callback to
        // appear.
        module.startScanDevice();
        sighted();
        ReactHost.Result connected = new ReactHost.Result();
        module.connectCardReader(MAC, connected.promise);
        await(() -> connected.settled != null);
        assertArrayEquals(new Object[]{"resolve", "connected"}, connected.settled);
    }
}
