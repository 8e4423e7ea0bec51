/*
 * Callback contract between room logic and a video room screen. Implementers handle each
 * lifecycle, connection and member event. The List overload is a default adapter that copies the
 * ids into a new LinkedList and forwards them, so implementers only write the LinkedList form.
 */
package com.tencent.video.viewInterface;

import com.tencent.ilivesdk.data.ILiveMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * What a room screen hears from RoomHelper: entering and leaving the room, the connection, the
 * members with video, and failed video requests.
 */
public interface IRoomView {
    void onEnterRoom();

    void onEnterRoomFailed(String module, int errCode, String errMsg);

    void onQuitRoomSuccess();

    void onQuitRoomFailed(String module, int errCode, String errMsg);

    void onRoomDisconnect(int errCode, String errMsg);

    void onSendMsgSuccess(ILiveMessage message);

    void onSendMsgFailed(String module, int errCode, String errMsg);

    void onUsersUpdateInfo(int eventid, LinkedList<String> identifiers);

    /** RoomHelper hands the member ids over as a List; the screens take them as a LinkedList. */
    default void onUsersUpdateInfo(int eventid, List<String> identifiers) {
        // Because of the copy, changes the screen makes to the list never reach the caller's list.
        onUsersUpdateInfo(eventid, new LinkedList<>(identifiers));
    }

    void onVedioRequestErr(int errCode, String errMsg);
}
