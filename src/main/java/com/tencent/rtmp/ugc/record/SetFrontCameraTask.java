/*
 * A Runnable that carries a camera choice and applies it to its owner's engine later, when it
 * runs.
 */
package com.tencent.rtmp.ugc.record;

/**
 * Queued task that selects the front camera (true) or the back camera (false). It does nothing
 * while the engine is null.
 */
final class SetFrontCameraTask implements Runnable {

    final CameraRecord owner;
    final boolean isFront;

    SetFrontCameraTask(CameraRecord owner, boolean isFront) {
        this.owner = owner;
        this.isFront = isFront;
    }

    @Override
    public final void run() {
        // The engine is read at run time rather than at construction, so a task queued before the
        // engine exists does nothing.
        if (owner.cameraEngine != null) {
            owner.cameraEngine.setFrontCamera(isFront);
        }
    }
}
