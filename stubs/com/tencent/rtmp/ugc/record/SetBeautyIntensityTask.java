package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the beauty intensity, posted by
 * CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetBeautyIntensityTask implements Runnable {

    SetBeautyIntensityTask(CameraRecord owner, float filterIntensity) {
    }

    @Override
    public final void run() {
    }
}
