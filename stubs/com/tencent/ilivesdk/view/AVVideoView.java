package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.View;

/** Stand-in for the iLive SDK's video slot: whose video (and which kind) it shows; no picture, a plain colour. */
public class AVVideoView extends View {
    String identifier;
    int srcType;
    boolean dragable;
    GestureDetector.SimpleOnGestureListener gestureListener;

    public AVVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        show(null, 0);
    }

    void show(String id, int type) {
        identifier = id;
        srcType = type;
        setVisibility(id == null ? GONE : VISIBLE);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureListener = listener;
    }
}
