package com.tencent.rtmp.ugc.record;

import android.graphics.Bitmap;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the watermark image, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetWatermarkTask implements Runnable {

    SetWatermarkTask(CameraRecord owner, Bitmap watermarkBitmap) {
    }

    @Override
    public final void run() {
    }
}
