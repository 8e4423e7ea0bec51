package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that mutes or unmutes the recording, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetMuteTask implements Runnable {

    SetMuteTask(CameraRecord owner, boolean isMute) {
    }

    @Override
    public final void run() {
    }
}
