package com.tencent.rtmp.video;

/**
 * Stand-in for the TXLive SDK's video effects, with the members PushEventTask calls after setting
 * new beauty and whitening levels. The renderer is not rebuilt, so there is nothing to refresh.
 */
public final class VideoEffects {

    public static void refreshBeauty() {
    }

    public static void refreshWhitening() {
    }
}
