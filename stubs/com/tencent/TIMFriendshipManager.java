/*
 * Each callback method answers synchronously, before it returns, from the in-process ChatServer,
 * not over the network as the Tencent IM SDK does; with no logged-in account, each one reports
 * ERR_NOT_LOGGED_IN.
 */
package com.tencent;

import java.util.List;

/** Stand-in for the Tencent IM SDK's friendship manager: profiles and friends of the logged-in account, on the ChatServer. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        if (me() == null) {
            callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callBack.onSuccess(ChatServer.get().profile(me()));
        }
    }

    public void setNickName(String nickName, TIMCallBack callBack) {
        setProfile(nickName, null, null, callBack);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack callBack) {
        setProfile(null, faceUrl, null, callBack);
    }

    public void setAllowType(TIMFriendAllowType allowType, TIMCallBack callBack) {
        setProfile(null, null, allowType, callBack);
    }

    private void setProfile(String nickName, String faceUrl, TIMFriendAllowType allowType, TIMCallBack callBack) {
        if (me() == null) {
            callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            ChatServer.get().setProfile(me(), nickName, faceUrl, allowType);
            callBack.onSuccess();
        }
    }

    public void setFriendRemark(String identifier, String remark, TIMCallBack callBack) {
        if (me() == null) {
            callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!ChatServer.get().setRemark(me(), identifier, remark)) {
            callBack.onError(ChatServer.ERR_NOT_FRIEND, "not friend");
        } else {
            callBack.onSuccess();
        }
    }

    public void addFriend(String identifier, String remark, TIMValueCallBack<TIMFriendStatus> callBack) {
        if (me() == null) {
            callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callBack.onSuccess(ChatServer.get().addFriend(me(), identifier, remark));
        }
    }

    public void delFriend(String identifier, TIMValueCallBack<TIMFriendStatus> callBack) {
        if (me() == null) {
            callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callBack.onSuccess(ChatServer.get().delFriend(me(), identifier));
        }
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> callBack) {
        if (me() == null) {
            callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callBack.onSuccess(ChatServer.get().friends(me()));
        }
    }
}
