package com.tencent.rtmp.ugc.record;

/**
 * Queued task that selects the front camera (true) or the back camera (false). It does nothing
 * while the engine is null.
 */
final class RecordBoolTask implements Runnable {

    final CameraRecord owner;
    final boolean flag;

    RecordBoolTask(CameraRecord owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (owner.cameraEngine != null) {
            owner.cameraEngine.setFrontCamera(flag);
        }
    }
}
