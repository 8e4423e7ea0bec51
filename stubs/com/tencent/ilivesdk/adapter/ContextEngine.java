package com.tencent.ilivesdk.adapter;

import com.tencent.ilivesdk.core.ILiveRoomManager;

/** Stand-in for the iLive SDK's engine: asks the room for a member's video. */
public class ContextEngine {
    public void requestUserVideoData(String id, int srcType) {
        ILiveRoomManager.getInstance().requestVideo(id, srcType);
    }

    /** No video passes, so there is nothing to stop receiving. */
    public void removeUserVideoData(String id, int srcType) {
    }
}
