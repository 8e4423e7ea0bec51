package com.tencent.rtmp.video;

/**
 * Stand-in for the TXLive SDK's encode parameters, with the one field PushEventTask sets: whether
 * the encoder works in hardware.
 */
public final class EncodeParams {

    public static final class EncodeTaskParams {
        public boolean hardwareEncode;
    }
}
