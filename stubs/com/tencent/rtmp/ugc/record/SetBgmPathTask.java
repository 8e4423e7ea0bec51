package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the background music file, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetBgmPathTask implements Runnable {

    SetBgmPathTask(CameraRecord owner, String BGMPath) {
    }

    @Override
    public final void run() {
    }
}
