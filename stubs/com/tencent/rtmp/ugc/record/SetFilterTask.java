package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the filter image, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetFilterTask implements Runnable {

    SetFilterTask(CameraRecord owner, String path) {
    }

    @Override
    public final void run() {
    }
}
