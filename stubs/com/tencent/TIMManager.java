/*
 * Keeps this device's single ChatServer session and passes the server's pushes (messages,
 * force-offline, friendship and group changes) to the listeners set here. Every callback runs
 * synchronously in the caller's thread, unlike the Tencent IM SDK, which answers asynchronously
 * from the network.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Tencent IM SDK's manager: this device's one client of the in-process ChatServer. */
public class TIMManager implements ChatServer.Listener {
    private static final TIMManager instance = new TIMManager();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private int sdkAppId;
    ChatServer.Session session;
    private TIMUserStatusListener userStatusListener;
    private TIMConnListener connectionListener;
    private TIMRefreshListener refreshListener;
    private TIMFriendshipProxyListener friendshipProxyListener;
    private TIMGroupEventListener groupEventListener;

    public static TIMManager getInstance() {
        return instance;
    }

    /** The app id that user signatures are checked against. */
    public void init(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
    }

    public void setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
    }

    public void setFriendshipProxyListener(TIMFriendshipProxyListener listener) {
        friendshipProxyListener = listener;
    }

    public void setGroupEventListener(TIMGroupEventListener listener) {
        groupEventListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    /** Logs this device in; a session of another device with the same id is forced offline. */
    public void login(String identifier, String userSig, TIMCallBack callBack) {
        // Logging in again with the current id keeps the session and only signals connected and
        // refresh again; a different id logs the old session out first.
        if (session == null || !session.id.equals(identifier)) {
            logout(null);
            session = ChatServer.get().login(sdkAppId, identifier, userSig);
            if (session == null) {
                callBack.onError(ChatServer.ERR_USER_SIG, "user sig invalid");
                return;
            }
            session.listen(this);
        }
        if (connectionListener != null) {
            connectionListener.onConnected();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        if (session != null) {
            ChatServer.get().logout(session);
            session = null;
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /** The logged-in id, or null. */
    public String getLoginUser() {
        return session == null ? null : session.id;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** This account's conversations, latest activity first. */
    public List<TIMConversation> getConversationList() {
        return session == null ? new ArrayList<TIMConversation>() : ChatServer.get().conversations(session.id);
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        return session != null && ChatServer.get().deleteConversation(session.id, type, peer);
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        if (session == null) {
            if (callBack != null) {
                callBack.onError(ChatServer.ERR_NOT_LOGGED_IN, "not logged in");
            }
            return;
        }
        ChatServer.get().setPushToken(session.id, token);
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /** Only the push server would play the sounds: nothing here keeps them. */
    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
    }

    @Override
    public void onMessage(TIMMessage message) {
        for (TIMMessageListener listener : messageListeners) {
            if (listener.onNewMessages(Collections.singletonList(message))) {
                break;
            }
        }
    }

    @Override
    public void onForceOffline() {
        session = null;
        if (userStatusListener != null) {
            userStatusListener.onForceOffline();
        }
    }

    @Override
    public void onFriendshipChanged() {
        if (friendshipProxyListener != null) {
            friendshipProxyListener.onFriendshipChanged();
        }
    }

    @Override
    public void onGroupChanged() {
        if (groupEventListener != null) {
            groupEventListener.onGroupChanged();
        }
    }
}
