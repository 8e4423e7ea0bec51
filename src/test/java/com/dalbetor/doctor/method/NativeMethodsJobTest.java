/*
 * Robolectric tests for RNNativeMethods. Each calls a method as JS would and checks the effect on
 * the shadowed system: Bluetooth, the wake lock, the log file, AES decryption, process exit and
 * APK download. await covers asynchronous work by spinning the main looper until a condition
 * holds. The download tests serve a file over local HTTP and run the DownAPKActivity that
 * downloadApk starts until it finishes. They then check the dialog, the saved file and the install
 * intent.
 */
package com.dalbetor.doctor.method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.dalbetor.doctor.downApk.DownAPKActivity;
import com.dalbetor.doctor.host.ReactHost;
import com.sun.net.httpserver.HttpServer;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.Permission;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class NativeMethodsJobTest {
    private Application app;
    private RNNativeMethods methods;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        methods = ReactHost.start().module(RNNativeMethods.class);
        // FileProvider keeps the folders it serves for the process; Robolectric gives each test new ones.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, about 10
     * seconds in all. It fails with "timed out" if the condition still does not hold.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void bluetoothSwitchesAdapterAndStatusFollows() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setState(BluetoothAdapter.STATE_OFF);
        ReactHost.Result status = new ReactHost.Result();
        methods.getBTStatus(status.promise);
        assertArrayEquals(new Object[]{"resolve", false}, status.settled);

        methods.setBluetooth(true);
        // Enabling the adapter may finish after the call returns, so the test waits for STATE_ON
        // before asking again. The reused Result then holds only the newest answer.
        await(() -> bt.getState() == BluetoothAdapter.STATE_ON);
        methods.getBTStatus(status.promise);
        assertArrayEquals(new Object[]{"resolve", true}, status.settled);

        methods.setBluetooth(false);
        await(() -> bt.getState() == BluetoothAdapter.STATE_OFF);
    }

    @Test
    public void screenOnHoldsWakeLockUntilOff() {
        methods.setScreenOn(true);
        // Checked on the latest wake lock created, which must be held after true and released
        // after false.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        methods.setScreenOn(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void logToFileAppendsOnlyWhileOn() throws Exception {
        File log = new File(app.getFilesDir(), "log.txt");
        methods.logToFile(true, "trace", "first line");
        methods.logToFile(false, "trace", "not logged");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The line ends with a space, the tag, a colon and the message. Since the file has only
        // one line, the call with false wrote nothing.
        assertTrue(text, text.endsWith(" trace: first line\n"));
        assertEquals(1, text.split("\n").length);
    }

    @Test
    public void decryptAESResolvesPlainTextAndRejectsWrongKey() throws Exception {
        // Key and IV are each 16 ASCII bytes, so the key is AES-128 and the IV matches the 16-byte
        // block.
        String key = "0123456789abcdef", iv = "fedcba9876543210";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // Base64.DEFAULT adds line breaks, including a trailing newline, so this checks that
        // decryptAES accepts that form.
        String content = Base64.encodeToString(cipher.doFinal("血糖 5.6".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);

        ReactHost.Result plain = new ReactHost.Result();
        methods.decryptAES(key, iv, content, plain.promise);
        await(() -> plain.settled != null);
        assertArrayEquals(new Object[]{"resolve", "血糖 5.6"}, plain.settled);

        ReactHost.Result wrong = new ReactHost.Result();
        // With a different key, the promise is rejected with the single argument Err.
        methods.decryptAES("abcdef0123456789", iv, content, wrong.promise);
        await(() -> wrong.settled != null);
        assertArrayEquals(new Object[]{"reject", "Err"}, wrong.settled);
    }

    @Test
    public void finishAppExitsTheProcess() {
        SecurityManager previous = System.getSecurityManager();
        // Allowing every permission but throwing on exit turns System.exit into an exception the
        // test can catch, so the JVM running the tests stays up.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            methods.finishApp();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run under the previous manager whether or not
            // finishApp reached exit.
            System.setSecurityManager(previous);
        }
    }

    /** Serves the APK at /app.apk on the loopback address; any other path is 404. */
    private String serve(byte[] apk) throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL; the
        // loopback address keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            // For 404, a length of -1 means no body is sent. For 200, the exact length is
            // announced before the bytes are written.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(apk);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What JS does: downloadApk(url); then the activity it opened runs until it finishes. */
    private Activity download(String url) throws Exception {
        methods.downloadApk(url);
        // Robolectric only records started activities, so the test takes the intent from the
        // shadow application and builds DownAPKActivity itself.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DownAPKActivity.class.getName(), opened.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DownAPKActivity.class, opened).setup().get();
        // The activity finishes whether the download succeeds or fails, and the failure test
        // depends on that too.
        await(activity::isFinishing);
        return activity;
    }

    /** What the installer reads: the file in the app's own folder that the intent's FileProvider URI names. */
    private byte[] installerReads(Intent install) throws Exception {
        // Comparing with getUriForFile for the same file and authority shows that the intent names
        // this file through FileProvider.
        File apk = new File(app.getFilesDir(), "Enuo/download/Enuo.apk");
        assertEquals(FileProvider.getUriForFile(app, "com.dalbetor.doctor.fileprovider", apk), install.getData());
        // Without the read grant, the installer could not open a content URI owned by this app.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return Files.readAllBytes(apk.toPath());
    }

    @Test
    public void downloadApkSavesFileShowsProgressAndOpensInstaller() throws Exception {
        // Just over 2 MiB of bytes from a fixed seed, so the content is the same on every run;
        // when done, the dialog's max and progress are both 2.
        byte[] apk = new byte[2 * 1024 * 1024 + 4096];
        new Random(7).nextBytes(apk);
        download(serve(apk) + "/app.apk");

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("Enuo.apk", install.getData().getLastPathSegment());
        assertArrayEquals(apk, installerReads(install));
    }

    @Test
    public void downloadApkFailureShowsToastAndNoInstaller() throws Exception {
        // The server answers 404 for any path but /app.apk, so this download fails and the empty
        // array is never sent.
        download(serve(new byte[0]) + "/missing.apk");

        assertEquals("下载失败，请检查网络和SD卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadApkOnAPhoneWithAnSdCardKeepsThePackageInTheAppsOwnFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = "the new release".getBytes(StandardCharsets.UTF_8);
        download(serve(apk) + "/app.apk");

        assertArrayEquals(apk, installerReads(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void downloadApkBeforeAndroid7KeepsThePackageInTheAppsOwnFolderOpenToTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to M by reflection so the pre-Nougat path runs. The old value is restored
        // in finally so other tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            byte[] apk = "the new release".getBytes(StandardCharsets.UTF_8);
            download(serve(apk) + "/app.apk");

            File saved = new File(app.getFilesDir(), "Enuo/download/Enuo.apk");
            // Before Android 7, the install intent carries a plain file URI instead of a
            // FileProvider one.
            assertEquals(Uri.fromFile(saved), shadowOf(app).getNextStartedActivity().getData());
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            // The installer reads a file URI from outside this app, so the file must be
            // world-readable but not world-writable.
            assertTrue(Files.getPosixFilePermissions(saved.toPath()).contains(PosixFilePermission.OTHERS_READ));
            assertFalse(Files.getPosixFilePermissions(saved.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
            // Walks up from the download folder through the files directory and stops at its
            // parent. Every folder on that path must be world-executable so the file can be
            // reached.
            for (File dir = saved.getParentFile(); !dir.equals(app.getFilesDir().getParentFile()); dir = dir.getParentFile()) {
                assertTrue(dir.toString(), Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OTHERS_EXECUTE));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
