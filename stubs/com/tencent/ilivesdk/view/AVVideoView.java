package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the iLive SDK's video slot: whose video (and which kind) it shows, as a plain colour; no
 * picture. Touches go to the gesture listener set on it.
 */
public class AVVideoView extends View {
    String identifier;
    int srcType;
    private GestureDetector gestures;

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

    /** The slots stay where the group puts them. */
    public void setDragable(boolean dragable) {
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestures = listener == null ? null : new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures != null ? gestures.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
