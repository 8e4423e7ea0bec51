package com.tencent.rtmp.ugc.record;

import com.tencent.rtmp.ugc.TXRecordCommon;

/**
 * Stand-in for the TXLive SDK's queued record task that sets the background music listener, posted
 * by CameraRecord. The recording engine is not rebuilt, so it does nothing when it runs.
 */
final class SetBgmNotifyTask implements Runnable {

    SetBgmNotifyTask(CameraRecord owner, TXRecordCommon.ITXBGMNotify listener) {
    }

    @Override
    public final void run() {
    }
}
