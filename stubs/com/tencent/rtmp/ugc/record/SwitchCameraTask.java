package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's queued record task that switches between the front and the back
 * camera, posted by CameraRecord. Like SetFrontCameraTask, it does nothing while the engine is null.
 */
final class SwitchCameraTask implements Runnable {

    final CameraRecord owner;

    SwitchCameraTask(CameraRecord owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.cameraEngine != null) {
            owner.cameraEngine.setFrontCamera(!owner.cameraEngine.frontCamera);
        }
    }
}
