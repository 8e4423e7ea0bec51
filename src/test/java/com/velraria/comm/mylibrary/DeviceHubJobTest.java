/*
 * Checks what JS learns through RNMethodModule and the events a ReactHost records: the periodic
 * device list, Bluetooth power changes and their effect on connected meters, codes from handheld
 * scanner broadcasts, and the pruning of stale meters. Each test switches the adapter on and drops
 * the manager singleton before starting the host. It then plays the meters with BleTestDevices.
 */
package com.velraria.comm.mylibrary;

import static com.velraria.comm.mylibrary.BleTestDevices.await;
import static com.velraria.comm.mylibrary.BleTestDevices.peripheral;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.velraria.comm.mylibrary.BleTestDevices.Peripheral;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeEnuoGlucoseDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** RNMethodModule's device list, Bluetooth power state and handheld scanner relay, as JS sees them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHubJobTest {
    private ReactHost host;
    private RNMethodModule module;

    @Before
    public void setUp() throws Exception {
        // Must run before ReactHost.start, so the host builds a new manager with the adapter
        // already on.
        BleTestDevices.adapterOn();
        host = ReactHost.start();
        module = host.module(RNMethodModule.class);
    }

    @Test
    public void deviceListIsSentBetweenStartAndStop() {
        module.startScanGlucose();
        peripheral("00:11:22:33:44:01", "BLE-ENUO 01").discovered();
        // A discovered meter alone sends no list; sending waits for startUpdateDeviceList.
        assertTrue(host.events("UPDATE_DEVICE_LIST").isEmpty());

        module.startUpdateDeviceList();
        // Asks for an immediate send instead of waiting for the next periodic one.
        module.forceUpdateDeviceList();
        await("UPDATE_DEVICE_LIST", () -> !host.events("UPDATE_DEVICE_LIST").isEmpty());
        ReadableArray list = (ReadableArray) host.events("UPDATE_DEVICE_LIST").get(0);
        assertEquals(1, list.size());
        ReadableMap meter = list.getMap(0);
        assertEquals("BLE-ENUO 01", meter.getString("deviceName"));
        assertEquals("00:11:22:33:44:01", meter.getString("deviceMac"));
        assertEquals("Discovered", meter.getString("deviceStatus"));
        assertEquals("益优血糖血酮测试仪", meter.getString("deviceDisplayName"));

        module.stopUpdateDeviceList();
        // The count is taken at stop; 1500 ms of looper and real time must add no event to it.
        int sent = host.events("UPDATE_DEVICE_LIST").size();
        BleTestDevices.settle(1500);
        assertEquals(sent, host.events("UPDATE_DEVICE_LIST").size());
    }

    @Test
    public void bluetoothPowerIsReportedAndTurningOffDisconnectsTheMeters() {
        Peripheral meter = peripheral("00:11:22:33:44:02", "BLE-ENUO 02").service(BleNativeEnuoGlucoseDevice.UUID_BTLE_SERVICE,
                BleNativeEnuoGlucoseDevice.UUID_BTLE_RECEIVE, BleNativeEnuoGlucoseDevice.UUID_BTLE_SEND);
        module.startScanGlucose();
        meter.discovered();
        module.connectSingleDevice(meter.mac);
        meter.connected();
        await("CONNECTED_BT_DEVICE", () -> !host.events("CONNECTED_BT_DEVICE").isEmpty());

        BleTestDevices.bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        // Turning off must disconnect the connected meter and report it with its mac.
        await("DISCONNECT_BT_DEVICE", () -> !host.events("DISCONNECT_BT_DEVICE").isEmpty());
        assertEquals(meter.mac, ((ReadableMap) host.events("DISCONNECT_BT_DEVICE").get(0)).getString("deviceMac"));
        BleTestDevices.bluetoothState(BluetoothAdapter.STATE_OFF);
        BleTestDevices.bluetoothState(BluetoothAdapter.STATE_ON);

        List<Object> status = host.events("UPDATE_BT_STATUS");
        // Three state changes yield just two status events, "off" then "on", so one of TURNING_OFF
        // and OFF must report nothing.
        assertEquals(2, status.size());
        assertEquals("off", ((ReadableMap) status.get(0)).getString("status"));
        assertEquals("on", ((ReadableMap) status.get(1)).getString("status"));
    }

    @Test
    public void handheldScannerCodesAreRelayed() {
        Context app = RuntimeEnvironment.getApplication();
        // The first action must be reported as ScanResultFront and the second as
        // ScanResultBackground, each with its code.
        app.sendBroadcast(new Intent("com.android.scancontext").putExtra("Scan_context", "6901234567892"));
        app.sendBroadcast(new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", "A-42"));
        await("SCAN_CODE", () -> host.events("SCAN_CODE").size() == 2);

        List<Object> codes = host.events("SCAN_CODE");
        assertEquals("ScanResultFront", ((ReadableMap) codes.get(0)).getString("deviceStatus"));
        assertEquals("6901234567892", ((ReadableMap) codes.get(0)).getString("result"));
        assertEquals("ScanResultBackground", ((ReadableMap) codes.get(1)).getString("deviceStatus"));
        assertEquals("A-42", ((ReadableMap) codes.get(1)).getString("result"));
    }

    @Test
    public void staleMeterIsPrunedButNotWhileAScanResultIsBeingAdded() {
        module.startScanGlucose();
        Peripheral meter = peripheral("00:11:22:33:44:03", "BLE-ENUO 03").discovered();
        BleDeviceManager manager = BleDeviceManager.get(null);
        // A device date of 0 makes the meter look long unseen, so the next prune would remove it.
        manager.getDevice(meter.mac).setDeviceDate(0);
        synchronized (manager) { // held as the scan thread holds it while it adds a result to the list
            // Pruning must wait for the manager's monitor: 1500 ms pass while it is held and the
            // meter is still listed.
            BleTestDevices.settle(1500);
            assertNotNull(manager.getDevice(meter.mac));
        }
        // Once the lock is released, the prune must run and remove the meter.
        await("the stale meter pruned", () -> manager.getDevice(meter.mac) == null);
    }
}
