/*
 * Relays the SDK's friendship-change callback to java.util.Observable observers, which get only
 * the signal and no data. The lazy holder creates the single instance on the first getInstance
 * call. init must run before any change is heard, since only init registers the listener, and it
 * also touches FriendshipInfo so that cache exists.
 */
package com.tencent.IM.presentation.event;

import com.tencent.IM.imChat.model.FriendshipInfo;
import com.tencent.TIMFriendshipProxyListener;
import com.tencent.TIMManager;

import java.util.Observable;

/**
 * 好友关系链事件: the account's friends or their profiles changed.
 */
public class FriendshipEvent extends Observable implements TIMFriendshipProxyListener {

    private FriendshipEvent() {
    }

    private static class singletonHolder {
        private static FriendshipEvent instance = new FriendshipEvent();
    }

    public static FriendshipEvent getInstance() {
        return singletonHolder.instance;
    }

    /** Listens to the SDK and sets up the friend cache. */
    public void init() {
        TIMManager.getInstance().setFriendshipProxyListener(this);
        FriendshipInfo.getInstance();
    }

    @Override
    public void onFriendshipChanged() {
        // setChanged must come first: notifyObservers does nothing while the changed flag is
        // clear, and it clears the flag again after notifying.
        setChanged();
        notifyObservers();
    }
}
