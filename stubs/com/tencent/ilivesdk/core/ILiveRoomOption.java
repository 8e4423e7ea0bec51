package com.tencent.ilivesdk.core;

import com.tencent.av.sdk.AVView;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;

/** Stand-in for the iLive SDK's room options: how this device enters a room and who hears of it. */
public class ILiveRoomOption<T> {
    public interface onExceptionListener {
        void onException(int exceptionId, int errCode, String errMsg);
    }

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }

    /** The members' video views asked for, or an error. */
    public interface onRequestViewListener {
        void onComplete(String[] identifiers, AVView[] views, int count, int errCode, String errMsg);
    }

    boolean autoCamera;
    boolean autoMic;
    ILiveMemStatusLisenter memberStatusListener;
    onRequestViewListener requestViewListener;

    /**
     * Unlike the SDK's builder, which keeps each value for entering the room, autoRender,
     * imsupport, the exception and disconnect listeners and controlRole ignore their argument
     * here, so no exception or disconnect is ever reported.
     */
    public ILiveRoomOption<T> autoRender(boolean autoRender) {
        return this;
    }

    public ILiveRoomOption<T> imsupport(boolean imSupport) {
        return this;
    }

    public ILiveRoomOption<T> exceptionListener(onExceptionListener listener) {
        return this;
    }

    public ILiveRoomOption<T> roomDisconnectListener(onRoomDisconnectListener listener) {
        return this;
    }

    public ILiveRoomOption<T> setRoomMemberStatusLisenter(ILiveMemStatusLisenter listener) {
        memberStatusListener = listener;
        return this;
    }

    public ILiveRoomOption<T> setRequestViewLisenter(onRequestViewListener listener) {
        requestViewListener = listener;
        return this;
    }

    public ILiveRoomOption<T> controlRole(String role) {
        return this;
    }

    public ILiveRoomOption<T> autoCamera(boolean autoCamera) {
        this.autoCamera = autoCamera;
        return this;
    }

    public ILiveRoomOption<T> autoMic(boolean autoMic) {
        this.autoMic = autoMic;
        return this;
    }
}
