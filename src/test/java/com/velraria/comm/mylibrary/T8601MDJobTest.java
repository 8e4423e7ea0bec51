/*
 * Runs the built-in strip meter against a scripted MCU under Robolectric. setUp serves a
 * SerialManager port as the "serial" system service and registers a CustService calibration
 * binder, then starts ReactHost and the meter through RNMethodModule. Each test feeds the port
 * frames with mcu or sends MCU_WORK_INT broadcasts. It then checks the bytes the app wrote back
 * with assertSent and the T8601MD_ events raised to JS with meterEvents and event. assertSent
 * empties the port's sent list, so each call sees only what was written since the previous one;
 * meterEvents only reads host.events and empties nothing.
 */
package com.velraria.comm.mylibrary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.SerialManager;
import android.os.IBinder;
import android.os.Looper;

import com.cust.service.ICustService;
import com.dalbetor.doctor.MainActivity;
import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/** The built-in strip meter T8601MD: MCU frames on the handset's serial port become events in JS. */
@RunWith(T8601MDJobTest.SerialPortRunner.class)
public class T8601MDJobTest {
    /**
     * The app's reply to each frame it accepts is the header with a zero length and no command or
     * checksum, so it is shorter than any frame mcu builds.
     */
    private static final String ACK = "AA 55 00";

    /**
     * android-all holds its own android.hardware.SerialManager, which Robolectric would load instead of the
     * vendor's (stubs/): this runner takes the vendor port's classes from the class path.
     */
    public static class SerialPortRunner extends RobolectricTestRunner {
        public SerialPortRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Builds on Robolectric's default configuration and only keeps the two vendor classes
            // out of the sandbox loader, so the class-path versions with receive and sent are
            // used. SerialDataListener must be excluded too, because the listener type the port
            // calls and the one the app implements have to be the same class.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("android.hardware.SerialManager")
                    .doNotAcquireClass("android.hardware.SerialDataListener").build();
        }
    }

    private Application app;
    private ReactHost host;
    private final SerialManager port = new SerialManager();

    @Before
    public void setUp() throws Exception {
        // Setting the service on the base context makes the app's getSystemService("serial")
        // return this port instead of a framework-built one.
        app = RuntimeEnvironment.getApplication();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("serial", port);
        // The handset's calibration service: this one reads 1.5 degrees low.
        ShadowServiceManager.addBinderService("CustService", ICustService.class, new ICustService() {
            @Override
            public double getCalibTemp(float temp) {
                // A raw 20.0 comes back as 21.5.
                return temp + 1.5;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        // Started only after the port and the calibration service are registered, so both are in
        // place when the host and startMonitT8601MD run.
        host = ReactHost.start();
        host.module(RNMethodModule.class).startMonitT8601MD();
    }

    /** The MCU sends AA 55 LEN CMD payload CKH CKL; the checksum is the 16-bit sum of CMD and payload. */
    private void mcu(int cmd, int... payload) {
        // The frame holds two header bytes, LEN, CMD, the payload and two checksum bytes, so one
        // payload byte gives a 7-byte frame.
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        // LEN counts CMD, the payload and the two checksum bytes: 1 + 1 + 2 = 4 for one payload
        // byte.
        frame[2] = (byte) (payload.length + 3);
        frame[3] = (byte) cmd;
        int sum = cmd;
        for (int i = 0; i < payload.length; i++) {
            // The cast keeps only the low 8 bits while sum adds the whole int, so payload values
            // are expected in 0 to 0xFF.
            frame[4 + i] = (byte) payload[i];
            sum += payload[i];
        }
        // The frame ends with bits 8 to 15 of the sum, then its low byte. For mcu(0x68, 0x00,
        // 0xFA) the sum is 0x162, so the frame ends 01 62; carries past 16 bits are dropped.
        frame[payload.length + 4] = (byte) (sum >> 8);
        frame[payload.length + 5] = (byte) sum;
        // The port calls each registered listener on this thread before returning, which is why
        // the tests can read replies and events right after mcu.
        port.receive(frame);
    }

    /** What the app wrote to the MCU since the last call. */
    private void assertSent(String... frames) {
        List<String> sent = new ArrayList<>();
        for (byte[] frame : port.sent) {
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) {
                // %02X prints a byte unsigned in two upper-case digits, so (byte) 0xAA, held as
                // -86, gives "AA". The space is skipped before the first byte.
                hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b));
            }
            sent.add(hex.toString());
        }
        // Emptied before the assert, so the next call checks only later frames even if this assert
        // fails.
        port.sent.clear();
        // With no arguments this asserts that nothing at all was sent.
        assertEquals(asList(frames), sent);
    }

    private List<String> meterEvents() {
        List<String> names = new ArrayList<>();
        for (Object[] e : host.events) {
            // Keeps only names with the meter's prefix, in the order raised and with repeats, so
            // other host events don't upset the lists compared below.
            if (((String) e[0]).startsWith("T8601MD_")) {
                names.add((String) e[0]);
            }
        }
        return names;
    }

    private ReadableMap event(String name) {
        return (ReadableMap) host.events(name).get(0);
    }

    @Test
    public void stripBloodCountdownResultStripOut() {
        mcu(0xC5, 0x00);
        // The frame AA 55 04 C5 00 00 C5 is answered with the ACK and then two commands with no
        // payload: LEN 3, and a checksum equal to the command byte.
        assertSent(ACK, "AA 55 03 5D 00 5D", "AA 55 03 87 00 87");
        // Sent as AA 55 05 68 00 FA 01 62. The reply carries command 0x88 with payload 09 01, and
        // its checksum is 0x88 + 0x09 + 0x01 = 0x92.
        mcu(0x68, 0x00, 0xFA);
        assertSent(ACK, "AA 55 05 88 09 01 00 92");
        mcu(0x68, 0x01, 0x09);
        mcu(0xC6);
        mcu(0xC7, 5);
        mcu(0xC8, 0x00, 0x01, 0xA1);
        mcu(0xC9);
        // One ACK each for the frames 0x68, C6, C7, C8 and C9, and nothing more: the second 0x68
        // gets no command back.
        assertSent(ACK, ACK, ACK, ACK, ACK);

        // Neither 0x68 frame raises a meter event.
        assertEquals(asList("T8601MD_INSERT_NEW_STRIP", "T8601MD_GET_BLOOD", "T8601MD_TEST_COUNT_DOWN",
                "T8601MD_RESULT_BT_DEVICE", "T8601MD_STRIP_OUT_OR_SLEEP"), meterEvents());
        assertEquals("insert", event("T8601MD_INSERT_NEW_STRIP").getString("deviceStatus"));
        assertEquals("5", event("T8601MD_TEST_COUNT_DOWN").getString("value"));
        ReadableMap result = event("T8601MD_RESULT_BT_DEVICE");
        assertEquals("23.1", result.getString("value"));
        assertEquals("23.1", result.getString("displayValue"));
        assertEquals("glucose", result.getString("resultType"));
    }

    @Test
    public void stripTypesAndFramesTooShortToAnswer() {
        // Three strip-in frames with different status bytes give only two events, so one of these
        // status values raises none.
        mcu(0xC5, 0x40);
        mcu(0xC5, 0x55);
        mcu(0xC5, 0x10);
        assertEquals(asList("T8601MD_INSERT_USED_STRIP", "T8601MD_INSERT_UNKNOWN_STRIP"), meterEvents());
        // Drops the replies to the three strip frames, so the check below is about the short frame
        // alone.
        port.sent.clear();
        // A header with LEN 0 and no CMD or checksum, the same bytes as ACK. The app writes
        // nothing back, not even an ACK.
        port.receive(new byte[]{(byte) 0xAA, 0x55, 0x00});
        assertSent();
    }

    @Test
    public void mcuWorkBroadcastOpensTheAppAtTheMeasuringStepAndStripOutReachesJs() {
        Intent inserted = new Intent("kphone.intent.action.MCU_WORK_INT").putExtra("action", "insertStrip")
                .putExtra("temp", "test");
        boolean bcReceiver = false;
        // Looks the receiver up before sending, so a failure here means BcReceiver is not
        // registered for MCU_WORK_INT, rather than that it handled the intent wrongly.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(inserted)) {
            bcReceiver |= r instanceof BcReceiver;
        }
        assertTrue(bcReceiver);

        app.sendBroadcast(inserted);
        // Robolectric delivers the broadcast on the main looper; idling it runs the receiver
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(), meterEvents());
        // The app opens at the measuring step.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // getIntExtra gives the default 0 when the extra is missing, so 2 shows the step was set.
        assertEquals(2, opened.getIntExtra("step", 0));
        app.sendBroadcast(new Intent("kphone.intent.action.MCU_WORK_INT").putExtra("action", "sleep"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("T8601MD_STRIP_OUT_OR_SLEEP"), meterEvents());
    }

    @Test
    public void mcuWorkBroadcastsWithoutTheirExtras() {
        // A new strip with no temp extra still opens the app at the measuring step.
        app.sendBroadcast(new Intent("kphone.intent.action.MCU_WORK_INT").putExtra("action", "insertStrip"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("step", 0));
        // With no action extra it is no new strip: the strip is out or the meter asleep.
        app.sendBroadcast(new Intent("kphone.intent.action.MCU_WORK_INT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("T8601MD_STRIP_OUT_OR_SLEEP"), meterEvents());
    }

    @Test
    public void startingTheMeterAgainKeepsOneListener() {
        // A second start on the same port. Since receive calls every registered listener, two
        // listeners would give two ACKs and two events for the one frame below.
        host.module(RNMethodModule.class).startMonitT8601MD();
        mcu(0xC9);
        assertSent(ACK);
        assertEquals(asList("T8601MD_STRIP_OUT_OR_SLEEP"), meterEvents());
    }
}
