package com.tencent.rtmp;

/**
 * Stand-in for the TXLive SDK's player, with only its raw-frame listener, which RawDataDispatcher
 * hands frames to. The player itself is not rebuilt.
 */
public final class TXLivePlayer {

    public interface ITXVideoRawDataListener {
        void onVideoRawDataAvailable(byte[] data, int width, int height, int rotation);
    }
}
