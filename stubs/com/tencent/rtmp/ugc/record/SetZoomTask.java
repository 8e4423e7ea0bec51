package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the camera zoom, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetZoomTask implements Runnable {

    SetZoomTask(CameraRecord owner, float x) {
    }

    @Override
    public final void run() {
    }
}
