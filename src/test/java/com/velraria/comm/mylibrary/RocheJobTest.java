/*
 * Tests the Accu-Chek path through the easyble stack, with RxBleClient shadowed by
 * FakeGlucoseMeter so the test plays the bonded devices and their stored records. The first test
 * lists bonded meters filtered by name and auto-connects the chosen one. It lets the main looper
 * run so the stored record arrives as a RESULT_BT_DEVICE event and the meter disconnects, then
 * checks that a later connection delivers only the new record and that removeAccuListener stops
 * delivery. The second test checks that BleCenterManager builds a RocheBGMAdapter for an Accu-Chek
 * name and refuses a Contour.
 */
package com.velraria.comm.mylibrary;

import static com.velraria.comm.mylibrary.FakeGlucoseMeter.CLIENT;
import static com.velraria.comm.mylibrary.FakeGlucoseMeter.measurement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;
import com.zentetix.easyble.BleCenterManager;
import com.zentetix.easyble.BleConfig;
import com.zentetix.easyble.BleDevice;
import com.zentetix.easyble.exception.EasyBleException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * instrumentedPackages lets Robolectric apply the shadow to RxBleClient, which is a library class
 * and not an Android framework class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGlucoseMeter.ShadowRxBleClient.class, instrumentedPackages = "com.polidea.rxandroidble.RxBleClient")
public class RocheJobTest {
    private static final String MAC = "60:77:71:8E:2A:02";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Declares BLE support and enables the default adapter, so the Bluetooth code under test
        // finds a usable stack.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // CLIENT is static and shared, so bonded devices from an earlier test are cleared here.
        CLIENT.bonded.clear();
    }

    @Test
    public void readingOfTheChosenMeterReachesJsOnce() throws Exception {
        FakeGlucoseMeter other = new FakeGlucoseMeter("Accu-Chek Instant", "60:77:71:8E:2A:01");
        FakeGlucoseMeter meter = new FakeGlucoseMeter("Accu-Chek Guide", MAC);
        CLIENT.bonded.add(new FakeGlucoseMeter("Contour", "00:11:22:33:44:55"));
        CLIENT.bonded.add(other);
        CLIENT.bonded.add(meter);
        meter.records.add(measurement(300, 2024, 3, 5, 9, 7, 2, 99, -5)); // 99 mg/dL
        ReactHost host = ReactHost.start();
        RNRocheModule roche = host.module(RNRocheModule.class);

        ReactHost.Result list = new ReactHost.Result();
        roche.getBindDeviceList("Accu", list.promise);
        assertEquals("resolve", list.settled[0]);
        // Only the two names matching "Accu" are listed, in bonded order; the Contour is left out.
        assertEquals(JavaOnlyArray.of(JavaOnlyMap.of("deviceName", "Accu-Chek Instant", "deviceMac", "60:77:71:8E:2A:01"),
                JavaOnlyMap.of("deviceName", "Accu-Chek Guide", "deviceMac", MAC)), list.settled[1]);

        roche.autoConnectAccuChek(MAC);
        // Only the meter with the requested MAC is connected, even though another Accu-Chek is
        // bonded before it.
        assertEquals(RxBleConnectionState.CONNECTED, meter.getConnectionState());
        assertEquals(RxBleConnectionState.DISCONNECTED, other.getConnectionState());
        // The read and the event are delivered through the main looper, so nothing reaches JS
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Object> events = host.events("RESULT_BT_DEVICE");
        assertEquals(1, events.size());
        ReadableMap event = (ReadableMap) events.get(0);
        assertEquals(MAC, event.getString("deviceMac"));
        // 99 mg/dL divided by 18 gives 5.5 mmol/L, formatted with one decimal.
        assertEquals("5.5", event.getString("value"));
        assertEquals("5.5", event.getString("displayValue"));
        // The measurement's month 3 is GregorianCalendar month index 2, and deviceTime is that
        // instant in epoch milliseconds, as a string.
        assertEquals(String.valueOf(new GregorianCalendar(2024, 2, 5, 9, 7, 2).getTimeInMillis()), event.getString("deviceTime"));
        // The meter is disconnected once its record has been delivered.
        assertEquals(RxBleConnectionState.DISCONNECTED, meter.getConnectionState());

        meter.records.add(measurement(301, 2024, 3, 5, 12, 30, 0, 120, -5)); // 120 mg/dL
        roche.autoConnectAccuChek(MAC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        events = host.events("RESULT_BT_DEVICE");
        assertEquals(2, events.size());
        // 120 mg/dL / 18 = 6.67, shown as "6.7"; only two events exist, so the earlier record was
        // not sent a second time.
        assertEquals("6.7", ((ReadableMap) events.get(1)).getString("value"));
        assertEquals(2, meter.writes.size());
        // The second connection writes the RACP request opcode 1 with operator 6, the Glucose
        // Profile's last-record operator, which is why only the newest record arrives.
        assertEquals(FakeGlucoseMeter.RACP + ": [1, 6]", meter.writes.get(1));

        roche.autoConnectAccuChek(MAC);
        // The listener is removed before the looper runs, so this third connection adds no event.
        roche.removeAccuListener();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, host.events("RESULT_BT_DEVICE").size());
    }

    @Test
    public void managerPicksTheAdapterByDeviceName() throws Exception {
        BleCenterManager manager = BleCenterManager.getInstance();
        manager.init(app, new BleConfig.BleConfigBuilder().createBleConfig());
        manager.addDeviceAdapterFactory(RocheBGMFactory.create(manager));
        // No adapter factory accepts the name "Contour", so connectThenStart throws
        // EasyBleException and fail() is never reached.
        try {
            manager.connectThenStart(new BleDevice(new FakeGlucoseMeter("Contour", "00:11:22:33:44:55")));
            fail();
        } catch (EasyBleException expected) {
        }
        FakeGlucoseMeter meter = new FakeGlucoseMeter("Meter Accu-Chek", MAC);
        manager.connectThenStart(new BleDevice(meter));
        assertTrue(manager.getConnectedDeviceAdapter() instanceof RocheBGMAdapter);
        assertEquals(RxBleConnectionState.CONNECTED, meter.getConnectionState());
        // Disconnecting also clears the manager's current adapter.
        manager.disconnectCurrentDeviceIfPossible();
        assertNull(manager.getConnectedDeviceAdapter());
    }
}
