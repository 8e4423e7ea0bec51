package com.tencent.rtmp;

/**
 * Stand-in for the TXLive SDK's native bridge, with the member RawDataDispatcher calls when it
 * caches a frame buffer. There is no native player here to take the buffer, so it is not passed on.
 */
final class TXRtmpApi {

    static void addVideoRawData(String tag, byte[] data) {
    }
}
