package com.tencent.rtmp.ugc.record;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the TXLive SDK's queued record task that starts the camera preview in a view, posted
 * by CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class StartPreviewTask implements Runnable {

    StartPreviewTask(CameraRecord owner, TXCloudVideoView view) {
    }

    @Override
    public final void run() {
    }
}
