package com.tencent;

import java.util.List;

/** Stand-in for the Tencent IM SDK's conversation: this device's account with a peer or a group, on the ChatServer. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        int code = ChatServer.get().send(TIMManager.getInstance().session, type, peer, message);
        if (code == 0) {
            callBack.onSuccess(message);
        } else {
            callBack.onError(code, "send failed");
        }
    }

    /** Up to count messages before lastMsg (null: the latest ones), oldest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callBack.onSuccess(ChatServer.get().history(me, type, peer, count, lastMsg));
        }
    }

    public void setReadMessage() {
        String me = TIMManager.getInstance().getLoginUser();
        if (me != null) {
            ChatServer.get().read(me, type, peer);
        }
    }

    public long getUnreadMessageNum() {
        String me = TIMManager.getInstance().getLoginUser();
        return me == null ? 0 : ChatServer.get().unread(me, type, peer);
    }
}
