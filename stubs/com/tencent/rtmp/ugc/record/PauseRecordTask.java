package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that pauses recording, posted by CameraRecord.
 * The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class PauseRecordTask implements Runnable {

    PauseRecordTask(CameraRecord owner) {
    }

    @Override
    public final void run() {
    }
}
