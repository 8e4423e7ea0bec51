package com.velraria.comm.mylibrary;

import static com.velraria.comm.mylibrary.BleTestDevices.await;
import static com.velraria.comm.mylibrary.BleTestDevices.bytes;
import static com.velraria.comm.mylibrary.BleTestDevices.peripheral;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.dalbetor.doctor.host.ReactHost;
import com.velraria.comm.mylibrary.BleTestDevices.Peripheral;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeCholesterolDevice;
import com.velraria.comm.mylibrary.NativeDevice.BleNativeDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Meters the device library offers its callers with no JS path: a caller takes the device BleDeviceManager
 * created from the scan and drives it with the device's own callback type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSleep.class)
public class LibraryMetersTest {

    @Before
    public void setUp() throws Exception {
        BleTestDevices.adapterOn();
        ReactHost.start().module(RNMethodModule.class).startScanDevice();
    }

    /** A caller that only counts the services reports and hands each connection a driver callback. */
    private static class Caller implements BleDevice.BleDeviceCallback {
        final AtomicInteger services = new AtomicInteger();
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
        await("services", () -> caller.services.get() == 1);

        meter.bond();
        await("services once paired", () -> caller.services.get() == 2);
        meter.notify(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE,
                "iGate\r\nDATE\r\nCHOL: 180 mg/dL\r\nHDL: 50 mg/dL\r\n".getBytes(StandardCharsets.UTF_8));
        meter.notify(BleNativeCholesterolDevice.UUID_BTLE_RECEIVE,
                "TRIG: 150 mg/dL\r\nTC/HDL: 3.6\r\nLDL: 100 mg/dL\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        await("the record", () -> record.get() != null);
        assertArrayEquals(new String[]{" 180 ", " 50 ", " 150 ", " 100 ", null, null, null}, record.get());
    }

    @Test
    public void hbA1cResultReachesTheClassicDeviceCallback() throws Exception {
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
        System.arraycopy(bytes(0x00, 0x00, 0xC0, 0x40), 0, data, 34, 4);
        BleTestDevices.feed(BleTestDevices.socketOf(device), data, bytes(0x48, 0x42, 0x06, 0x00, 0x00, 0x90));
        await("the result", () -> result.get() != null);
        assertEquals(6.0f, result.get(), 0f);
    }

    @Test
    public void hbA1cAnalyserThatDropsTheLinkIsDisconnected() throws Exception {
        Peripheral analyser = peripheral("00:11:22:33:44:42", "HbA1c 42").discovered();
        BTBioHermesDevice device = (BTBioHermesDevice) BleDeviceManager.get(null).getDevice(analyser.mac);
        Analyser caller = new Analyser();
        device.connect(caller);
        assertEquals(BleDevice.DeviceConnectState.Connected, device.getDeviceState());

        BluetoothSocket socket = BleTestDevices.socketOf(device);
        shadowOf(socket).getInputStreamFeeder().close();
        await("onDisconnect", () -> caller.disconnects.get() == 1);
        assertEquals(BleDevice.DeviceConnectState.Disconnect, device.getDeviceState());
        assertFalse(socket.isConnected());
        assertNull(BleDeviceManager.get(null).getDevice(analyser.mac));
    }

    @Test
    public void classicDiscoveryReportsTheRbpMeterFound() {
        List<String> found = new ArrayList<>();
        AtomicInteger finished = new AtomicInteger();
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
        await("classic discovery", () -> BleTestDevices.adapter().isDiscovering());

        BluetoothDevice meter = peripheral("00:11:22:33:44:43", "RBP 43").device;
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, meter));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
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
