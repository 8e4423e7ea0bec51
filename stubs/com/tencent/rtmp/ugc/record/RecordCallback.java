package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's recording callback, which CameraRecord hands to its engine. No
 * member of it is called.
 */
public interface RecordCallback {
}
