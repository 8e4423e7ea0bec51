/*
 * Drives the MQ continuous glucose monitor from start to finish against a simulated peripheral
 * under Robolectric. A start-work request before any scan fails with a connect error. Then the
 * dynamic-glucose scan finds the monitor, connectDynamicGlucose connects it, and each frame the
 * monitor notifies becomes its own JS event. setUp turns the adapter on and starts a ReactHost
 * whose RNMQModule every test drives. The second test calls the glucose calculation directly and
 * checks the four values the promise resolves with.
 */
package com.velraria.comm.mylibrary;

import static com.velraria.comm.mylibrary.BleTestDevices.await;
import static com.velraria.comm.mylibrary.BleTestDevices.bytes;
import static com.velraria.comm.mylibrary.BleTestDevices.peripheral;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.ReadableMap;
import com.velraria.comm.mylibrary.BleTestDevices.Peripheral;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The MQ continuous glucose monitor ("O0…") through the RNMQModule the app's package creates, found by
 * RNMethodModule's dynamic-glucose scan. Frames (BleMQDynamicGlucose): 81 status, 82 polarization,
 * 83 work, 84 reading {index, current in 0.1 nA, battery in 0.01 V} (little-endian).
 */
@RunWith(RobolectricTestRunner.class)
public class MQGlucoseMonitorJobTest {
    /**
     * The characteristic the monitor notifies its frames on, declared under the monitor's service
     * when the peripheral is built.
     */
    private static final String CHANNEL = "0000ffb2-0000-1000-8000-00805f9b34fb";

    private ReactHost host;
    private RNMQModule module;

    @Before
    public void setUp() throws Exception {
        BleTestDevices.adapterOn();
        host = ReactHost.start();
        module = host.module(RNMQModule.class);
    }

    /**
     * Waits until at least one event of that name has been emitted and returns the first, so a
     * later event with the same name in the same test would not be seen here.
     */
    private ReadableMap event(String name) {
        await(name, () -> !host.events(name).isEmpty());
        return (ReadableMap) host.events(name).get(0);
    }

    @Test
    public void connectStartWorkReadingDisconnect() throws Exception {
        Peripheral monitor = peripheral("00:11:22:33:44:90", "O0A1B2").service("0000ffb0-0000-1000-8000-00805f9b34fb", CHANNEL);
        module.startWork(monitor.mac);
        // The MAC has not yet been scanned or connected, so startWork reports connectError instead
        // of writing a command.
        assertEquals("connectError", event("ERROR_BT_DEVICE").getString("deviceStatus"));
        host.module(RNMethodModule.class).startScanDynamicGlucose();
        monitor.discovered();
        assertEquals(monitor.mac, event("DISCOVER_DYG_BT_DEVICE").getString("deviceMac"));

        module.connectDynamicGlucose(monitor.mac);
        monitor.connected();
        assertEquals("connectSuc", event("CONNECTED_BT_DEVICE").getString("deviceStatus"));

        module.startWork(monitor.mac);
        // Start work is written as the single byte 0x01, and continueWork below writes 0x02.
        await("start work written", () -> Arrays.equals(bytes(0x01), monitor.written()));
        monitor.notify(CHANNEL, bytes(0x82));
        assertEquals(monitor.mac, event("MQ_DYG_START_POLARIZATION").getString("deviceMac"));
        monitor.notify(CHANNEL, bytes(0x83));
        assertEquals(monitor.mac, event("MQ_DYG_START_WORK").getString("deviceMac"));
        // The status frame's second byte, 2 here, is passed through unchanged as the event's
        // "status".
        monitor.notify(CHANNEL, bytes(0x81, 2));
        assertEquals(2, event("MQ_DYG_MONITOR_STATUS").getInt("status"));
        // index 0x0105 = 261, current 0x04D2 = 1234 -> 123.4, battery 0x0172 = 370 -> 3.70 V
        monitor.notify(CHANNEL, bytes(0x84, 0x05, 0x01, 0xD2, 0x04, 0x72, 0x01));
        ReadableMap reading = event("MQ_DYG_RESULT");
        assertEquals(261, reading.getInt("index"));
        assertEquals(123.4, reading.getDouble("value"), 1e-4);
        assertEquals(3.70, reading.getDouble("power"), 1e-4);

        module.continueWork(monitor.mac);
        await("continue work written", () -> Arrays.equals(bytes(0x02), monitor.written()));

        module.disconnectMQDYG(monitor.mac);
        assertEquals("disconnect", event("DISCONNECT_BT_DEVICE").getString("deviceStatus"));
    }

    @Test
    public void glucoseCalculationResolvesTheAlgorithmsSlots() {
        // The Result's promise records how it was settled: settled[0] is the settling call's name
        // and settled[1] its value.
        ReactHost.Result result = new ReactHost.Result();
        // smoothed 0.3 * 1000 + 0.7 * 1200 = 1140; (1140 - 200) * 56 / (1000 - 200) = 65
        module.glucoseCalculation(7, 1200, 1000, 1000, 56, 200, result.promise);
        assertEquals("resolve", result.settled[0]);
        ReadableMap out = (ReadableMap) result.settled[1];
        // The expected values follow the order of the worked example above: the smoothed current,
        // the reference, the b value, then the glucose.
        assertArrayEquals(new int[]{1140, 1000, 200, 65}, new int[]{out.getInt("elecAdjustValue"),
                out.getInt("referenceValue"), out.getInt("bValue"), out.getInt("glucoseValue")});
    }
}
