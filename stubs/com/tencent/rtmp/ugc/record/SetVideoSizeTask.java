package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the output video size, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetVideoSizeTask implements Runnable {

    SetVideoSizeTask(CameraRecord owner, int width, int height) {
    }

    @Override
    public final void run() {
    }
}
