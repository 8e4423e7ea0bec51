package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the iLive SDK's root video view: a plain ViewGroup holding the video slots, each
 * showing a member's id (slot 0 bound first, then the first free one). Nothing is rendered.
 */
public class AVRootView extends FrameLayout {
    private final AVVideoGroup group;

    public AVRootView(Context context) {
        this(context, null);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        group = new AVVideoGroup(context);
        addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AVVideoGroup getVideoGroup() {
        return group;
    }

    /** Where the slots sit and whether they turn with the device: nothing is drawn, so both are taken as given. */
    public void setGravity(int gravity) {
    }

    public void setAutoOrientation(boolean autoOrientation) {
    }

    public void bindIdAndView(int index, int srcType, String id) {
        group.slots[index].show(id, srcType);
    }

    /** Shows (render) or closes the member's video: its slot, else the first free one. */
    public boolean renderVideoView(boolean render, String id, int srcType, boolean forceRender) {
        if (!render) {
            return closeUserView(id, srcType, forceRender);
        }
        AVVideoView slot = getUserAvVideoView(id, srcType);
        for (int i = 0; slot == null && i < AVVideoGroup.SLOTS; i++) {
            slot = group.slots[i].identifier == null ? group.slots[i] : null;
        }
        if (slot != null) {
            slot.show(id, srcType);
        }
        return slot != null;
    }

    public boolean closeUserView(String id, int srcType, boolean forceClose) {
        AVVideoView slot = getUserAvVideoView(id, srcType);
        if (slot != null) {
            slot.show(null, 0);
        }
        return slot != null;
    }

    public AVVideoView getViewByIndex(int index) {
        return group.slots[index];
    }

    public AVVideoView getUserAvVideoView(String id, int srcType) {
        for (AVVideoView slot : group.slots) {
            if (id.equals(slot.identifier) && slot.srcType == srcType) {
                return slot;
            }
        }
        return null;
    }

    /** The two slots change places: each shows what the other showed. */
    public void swapVideoView(int index1, int index2) {
        AVVideoView a = group.slots[index1];
        AVVideoView b = group.slots[index2];
        String id = a.identifier;
        int type = a.srcType;
        a.show(b.identifier, b.srcType);
        b.show(id, type);
    }
}
