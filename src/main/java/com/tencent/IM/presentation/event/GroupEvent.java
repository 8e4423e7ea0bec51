/*
 * Relays the SDK's group-change callback to Observable observers, using the same lazy singleton
 * and explicit init as the friendship event. Observers get only the signal, with no argument.
 */
package com.tencent.IM.presentation.event;

import com.tencent.IM.imChat.model.GroupInfo;
import com.tencent.TIMGroupEventListener;
import com.tencent.TIMManager;

import java.util.Observable;

/**
 * 群事件: the account's groups changed.
 */
public class GroupEvent extends Observable implements TIMGroupEventListener {

    private GroupEvent() {
    }

    private static class singletonHolder {
        private static GroupEvent instance = new GroupEvent();
    }

    public static GroupEvent getInstance() {
        return singletonHolder.instance;
    }

    /** Listens to the SDK and sets up the group cache. */
    public void init() {
        TIMManager.getInstance().setGroupEventListener(this);
        GroupInfo.getInstance();
    }

    @Override
    public void onGroupChanged() {
        // Without setChanged, the following notifyObservers would skip every observer.
        setChanged();
        notifyObservers();
    }
}
