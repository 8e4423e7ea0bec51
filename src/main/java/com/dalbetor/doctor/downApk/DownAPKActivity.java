/*
 * Downloads an APK from the URL passed in the starting intent and hands it to the system package
 * installer. onCreate makes a non-counting wake lock, initialises xUtils, creates the download
 * folder and calls DownFile, which streams the file to a fixed path through the xUtils HTTP
 * client. Progress callbacks show and update a horizontal dialog. Success or failure releases the
 * wake lock, closes the dialog and finishes the activity, and only success goes on to openFile,
 * which builds an install intent from that same path.
 */
package com.dalbetor.doctor.downApk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownAPKActivity extends Activity {
    private static String TAG = DownAPKActivity.class.getSimpleName();
    private String APK_url = "";
    private String APK_dir = "";
    private ProgressDialog progressDialog;

    private PowerManager powerManager = null;
    /**
     * Created in onCreate and released through setScreenOn, which both download outcomes call.
     */
    private PowerManager.WakeLock wakeLock = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取电源管理器对象
        powerManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // With reference counting off, one release call drops the lock no matter how many acquires
        // came before it.
        wakeLock.setReferenceCounted(false);

        //初始化
        x.Ext.init(getApplication());
        // Runs after x.Ext.init so the xUtils HTTP client used by DownFile is ready, and before
        // the download so the folder exists when the file is written.
        initAPKDir();
        APK_url = getIntent().getStringExtra("apk_url");
        // The save path here and the path opened in onSuccess are built the same way, e.g. <files
        // dir>/Enuo/download/Enuo.apk, so the two must change together.
        DownFile(APK_url, APK_dir + "Enuo.apk");
    }

    /**
     * 文件夹创建
     */
    private void initAPKDir() {
        // The package is kept in the app's own folder, where no other app can swap it. From Android 7 the installer
        // reads it through the app's FileProvider; older installers read only a file path, which openFile opens to them.
        APK_dir = getApplicationContext().getFilesDir().getAbsolutePath() + "/Enuo/download/";

        // mkdirs also creates missing parents, here Enuo and download in one call.
        File destDir = new File(APK_dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    /**
     * 下载apk
     *
     * @param url
     * @param toPath
     */
    private void DownFile(String url, String toPath) {
        Log.e(TAG, "DownFile: " + url);
        //屏幕常亮
        setScreenOn(true);
        // The dialog is created here but stays hidden until the first onLoading call.
        progressDialog = new ProgressDialog(this);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(toPath);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Toast.makeText(DownAPKActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                //取消屏幕常亮
                setScreenOn(false);
                progressDialog.dismiss();
                finish();
                //下载完成后调用获取到了下载下来的安装包软件,然后打开该软件
                openFile(APK_dir + "Enuo.apk");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // No install is tried on failure; the toast asks the user to check the network and
                // storage.
                ex.printStackTrace();
                setScreenOn(false);

                Toast.makeText(DownAPKActivity.this, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                finish();
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Bytes become whole megabytes, rounded down: 5,767,168 bytes gives 5, and
                // anything under 1 MB shows as 0.
                int totalMb = (int) total / 1024 / 1024;
                int currentMb = (int) current / 1024 / 1024;
                // Every progress callback repeats this setup and show; back and outside touches
                // cannot dismiss the dialog, so only onSuccess or onError close it.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("亲，努力下载中.....");
                progressDialog.show();
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // Shows the two integers, e.g. "3 M/12 M".
                progressDialog.setProgressNumberFormat("%1d M/%2d M");
                // A negative length, as when the server sends no size, is clamped to 0.
                progressDialog.setMax(totalMb <= 0 ? 0 : totalMb);
                progressDialog.setProgress(currentMb <= 0 ? 0 : currentMb);
            }
        });
    }

    /**
     * 打开apk文件
     */
    private void openFile(String apkUrl) {
        File file = new File(apkUrl);
        // Below Android 7 the installer gets a plain file path, so permissions are opened here;
        // from 7 on a content URI with a read grant is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Readable by all, writable by the app alone; each folder up to the app's own can be passed through.
            file.setReadable(true, false);
            // Walks up from download through Enuo to files and stops at the app's data folder,
            // which is left unchanged.
            for (File dir = file.getParentFile(); !dir.equals(getFilesDir().getParentFile()); dir = dir.getParentFile()) {
                dir.setExecutable(true, false);
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The authority "<package>.fileprovider" must match the provider the app declares, or
        // getUriForFile throws.
        Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
                : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI; a file URI needs no grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Both branches skip a null lock; since reference counting is off, a single release ends any
     * number of acquires.
     */
    public void setScreenOn(Boolean on) {
        //设置屏幕常亮
        if (on) {
            //设置屏幕常亮
            if (wakeLock != null) wakeLock.acquire();
        } else {
            //设置取消屏幕常亮
            if (wakeLock != null) wakeLock.release();
        }

    }
}
