package com.tencent.ilivesdk.core;

import com.tencent.ChatRooms;
import com.tencent.ChatServer;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

/**
 * Stand-in for the iLive SDK's room manager: this device's logged-in account in one room of the
 * ChatServer's rooms, with what it sends there (camera on or off and which one, microphone, beauty
 * level). No camera, microphone or rendering: the members' views are handed out by id.
 */
public class ILiveRoomManager implements ChatRooms.Listener {
    public static final int ERR_NOT_IN_ROOM = 8003;
    public static final int ERR_NO_VIDEO = 1003;
    private static final ILiveRoomManager instance = new ILiveRoomManager();
    private ILiveRoomOption option;
    private Integer roomId;
    private boolean camera;
    private boolean mic;
    private int cameraId;
    private float beauty;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    /** The view the room's video would be drawn in; the slots of AVRootView are filled by the app's calls. */
    public void initAvRootView(AVRootView view) {
    }

    public int createRoom(int roomId, ILiveRoomOption option, ILiveCallBack callBack) {
        return enter(roomId, option, true, callBack);
    }

    public int joinRoom(int roomId, ILiveRoomOption option, ILiveCallBack callBack) {
        return enter(roomId, option, false, callBack);
    }

    @SuppressWarnings("unchecked")
    private int enter(int roomId, ILiveRoomOption option, boolean create, ILiveCallBack callBack) {
        this.option = option;
        this.roomId = roomId;
        int code = ChatServer.get().rooms().enter(session(), roomId, create, this);
        if (code != 0) {
            this.roomId = null;
            callBack.onError("ILiveSDK", code, create ? "create room failed" : "join room failed");
            return code;
        }
        camera = option.autoCamera;
        mic = option.autoMic;
        cameraId = 0;
        send();
        callBack.onSuccess(roomId);
        return 0;
    }

    @SuppressWarnings("unchecked")
    public int quitRoom(ILiveCallBack callBack) {
        if (roomId == null || !ChatServer.get().rooms().quit(session(), roomId)) {
            roomId = null;
            callBack.onError("ILiveSDK", ERR_NOT_IN_ROOM, "not in a room");
            return ERR_NOT_IN_ROOM;
        }
        roomId = null;
        callBack.onSuccess(0);
        return 0;
    }

    public int enableCamera(int cameraId, boolean enable) {
        camera = enable;
        if (enable) {
            this.cameraId = cameraId;
        }
        return send();
    }

    public int switchCamera(int cameraId) {
        this.cameraId = cameraId;
        return send();
    }

    public int enableBeauty(float value) {
        beauty = value;
        return send();
    }

    public int enableMic(boolean enable) {
        mic = enable;
        return send();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** For the engine: the member's view if it sends that kind of video into this room, else an error. */
    public void requestVideo(String id, int srcType) {
        ChatRooms.Member member = roomId == null ? null : ChatServer.get().rooms().members(roomId).get(id);
        if (member != null && member.camera && srcType == 1) {
            AVView view = new AVView();
            view.videoSrcType = srcType;
            option.requestViewListener.onComplete(new String[]{id}, new AVView[]{view}, 1, 0, "");
        } else {
            option.requestViewListener.onComplete(new String[0], new AVView[0], 0, ERR_NO_VIDEO, "no video from " + id);
        }
    }

    @Override
    public void onEndpoints(int event, String[] ids) {
        if (option != null && option.memberStatusListener != null) {
            option.memberStatusListener.onEndpointsUpdateInfo(event, ids);
        }
    }

    private int send() {
        if (roomId == null) {
            return ERR_NOT_IN_ROOM;
        }
        ChatServer.get().rooms().send(session(), roomId, camera, mic, cameraId, beauty);
        return 0;
    }

    private static ChatServer.Session session() {
        return ChatServer.get().session(TIMManager.getInstance().getLoginUser());
    }
}
