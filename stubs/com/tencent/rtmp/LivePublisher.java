package com.tencent.rtmp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.video.EncodeParams;

/**
 * Stand-in for the TXLive SDK's internal live publisher, with what PushEventTask reads and calls:
 * the push state, the push config, the video sources (screen capture, beauty surface, raw buffer),
 * the video view, the main handler and the push listener. The stream and the encoders are not
 * rebuilt: the sources only keep the encode settings they are given.
 */
public final class LivePublisher {

    boolean isPushing;
    PushConfig pushConfig;
    VideoSource screenCapture;
    BeautySurface beautySurface;
    VideoSource rawBufferPublisher;
    TXCloudVideoView videoView;
    int mirrorType = -1;
    int videoSourceType;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    PushListener pushListener;

    /** The callers set the encoder choice on what this returns; its two flags are not used here. */
    EncodeParams.EncodeTaskParams createEncodeParams(boolean rawBuffer, boolean videoSourceFlag) {
        return new EncodeParams.EncodeTaskParams();
    }

    void releaseBeautySurface() {
        beautySurface = null;
    }

    void handleStreamError() {
        isPushing = false;
    }

    void handlePushFailure() {
        isPushing = false;
    }

    void setConfig(PushConfig config) {
        pushConfig = config;
    }

    static final class PushConfig {
        int mVideoResolution;
        int mVideoBitrate;
        boolean mVideoEncoderXMirror;
        int mBeautyLevel;
        int mWhiteningLevel;
        boolean hardwareAcceleration;

        void setHardwareAcceleration(boolean enabled) {
            hardwareAcceleration = enabled;
        }
    }

    static class VideoSource {
        boolean hardwareEncode;
        int bitrate;

        boolean isHardwareEncode() {
            return hardwareEncode;
        }

        void updateEncodeParams(EncodeParams.EncodeTaskParams params) {
            hardwareEncode = params.hardwareEncode;
        }

        void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }
    }

    public static final class BeautySurface extends VideoSource {
        int beautyLevel;
        int whiteningLevel;

        void setBeautyLevel(int level) {
            beautyLevel = level;
        }

        void setWhiteningLevel(int level) {
            whiteningLevel = level;
        }
    }

    interface PushListener {
        void onPushEvent(int eventId, Bundle params);
    }
}
