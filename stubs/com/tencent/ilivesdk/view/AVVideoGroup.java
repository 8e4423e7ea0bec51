package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/** Stand-in for the iLive SDK's group of video slots: slot 0 fills the view, the others sit small at the top. */
public class AVVideoGroup extends FrameLayout {
    static final int SLOTS = 10;
    final AVVideoView[] slots = new AVVideoView[SLOTS];

    AVVideoGroup(Context context) {
        super(context);
        for (int i = 0; i < SLOTS; i++) {
            slots[i] = new AVVideoView(context);
            addView(slots[i], i == 0 ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(240, 320, Gravity.TOP | Gravity.END));
        }
    }
}
