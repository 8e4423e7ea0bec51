package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that stops recording, posted by CameraRecord.
 * The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class StopRecordTask implements Runnable {

    StopRecordTask(CameraRecord owner) {
    }

    @Override
    public final void run() {
    }
}
