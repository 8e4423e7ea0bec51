package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the beauty level, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetBeautyLevelTask implements Runnable {

    SetBeautyLevelTask(CameraRecord owner, int level) {
    }

    @Override
    public final void run() {
    }
}
