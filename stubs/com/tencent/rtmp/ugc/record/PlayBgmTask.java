package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that plays the background music, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class PlayBgmTask implements Runnable {

    PlayBgmTask(CameraRecord owner, String musicPath, boolean loop) {
    }

    @Override
    public final void run() {
    }
}
