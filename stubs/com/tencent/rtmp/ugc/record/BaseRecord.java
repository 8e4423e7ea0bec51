package com.tencent.rtmp.ugc.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the TXLive SDK's recorder base class, with what CameraRecord calls and overrides:
 * tasks are posted in order to the main thread, starting a recording sets up the muxer (initMuxer)
 * for a file in the cache folder, and stopping it lets the muxer go.
 */
abstract class BaseRecord {

    protected RecordMuxer muxer;
    protected String outputPath;
    private final Handler taskHandler = new Handler(Looper.getMainLooper());

    BaseRecord(Context context) {
        outputPath = new File(context.getCacheDir(), "record.mp4").getPath();
    }

    public void startRecord() {
        initMuxer();
    }

    public void stopRecord(boolean cancel) {
        muxer = null;
    }

    protected void postTask(Runnable task) {
        taskHandler.post(task);
    }

    protected abstract void initMuxer();
}
