/*
 * Extends the video root view with a switch that either dispatches touches to child views normally
 * or keeps each touch for itself, reporting offsets in raw screen coordinates from the press
 * point. Move offsets go to onViewClick.onMove and release offsets to onViewClick.onClick,
 * followed by the stored click listener, so a host can drag the view and tell taps from drags by
 * offset size.
 */
package com.tencent.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoGroup;

public class YNAvrootView extends AVRootView {
    private final String TAG = "gnn-YNAvrootView";
    private int startRawX, startRawY;
    private View.OnClickListener mListener;
    private onViewClick mViewClick;
    private boolean dispatchable = true;

    public YNAvrootView(Context context) {
        super(context);
    }

    public YNAvrootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchable(boolean able) {
        dispatchable = able;
    }

    @Override
    public AVVideoGroup getVideoGroup() {
        return super.getVideoGroup();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When not dispatchable, children receive nothing and the event counts as consumed
        // whatever onTouchEvent returns.
        boolean flag = false;
        if (dispatchable) {
            flag = super.dispatchTouchEvent(ev);
        } else {
            // 只处理自身的触摸事件
            onTouchEvent(ev);
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates keep offsets correct while the view itself moves under the
        // finger.
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //初始化起始触摸位置
                startRawX = currentX;
                startRawY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mViewClick != null) {
                    mViewClick.onMove(currentX - startRawX, currentY - startRawY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mViewClick != null) {
                    // Example: press at (100,200), release at (103,198) gives onClick(3,-2).
                    mViewClick.onClick(currentX - startRawX, currentY - startRawY);
                }
                if (mListener != null) {
                    mListener.onClick(this);
                }
                break;
        }
        // Returning true keeps the gesture stream coming through to ACTION_UP.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only stores the listener; onTouchEvent calls it on every ACTION_UP, whether or not the
        // finger moved.
        mListener = l;
    }

    public void setOnViewClick(onViewClick viewClickListener) {
        mViewClick = viewClickListener;
    }

    public interface onViewClick {
        void onClick(int x, int y);

        void onMove(int x, int y);
    }
}
