package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.rtmp.LivePublisher;

/**
 * Stand-in for the TXLive SDK's video view, with what the rtmp files call: CameraRecord previews
 * into it, and the publisher takes its beauty surface from it. Nothing is rendered.
 */
public class TXCloudVideoView extends FrameLayout {

    private LivePublisher.BeautySurface beautySurface;
    private boolean useBeautyView;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public LivePublisher.BeautySurface getBeautySurfaceView() {
        if (beautySurface == null) {
            beautySurface = new LivePublisher.BeautySurface();
        }
        return beautySurface;
    }

    public void setUseBeautyView(boolean use) {
        useBeautyView = use;
    }
}
