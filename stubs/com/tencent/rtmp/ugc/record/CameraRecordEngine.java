package com.tencent.rtmp.ugc.record;

import android.content.Context;

/**
 * Stand-in for the TXLive SDK's camera recording engine, with what the record tasks call: it keeps
 * which camera is selected, the front one at first. The camera and the encoder are not rebuilt.
 */
final class CameraRecordEngine {

    boolean frontCamera = true;

    CameraRecordEngine(Context context, CameraRecord record, RecordCallback callback) {
    }

    void setFrontCamera(boolean isFront) {
        frontCamera = isFront;
    }
}
