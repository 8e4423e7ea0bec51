package com.tencent.rtmp.ugc;

/**
 * Stand-in for the TXLive SDK's recording constants, with the one type CameraRecord takes: the
 * background-music listener (CameraRecord only hands it on).
 */
public final class TXRecordCommon {

    public interface ITXBGMNotify {
    }
}
