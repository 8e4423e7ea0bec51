package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the background music volume, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetBgmVolumeTask implements Runnable {

    SetBgmVolumeTask(CameraRecord owner, float volume) {
    }

    @Override
    public final void run() {
    }
}
