/*
 * Passes incoming SDK messages on to Observable observers. Unlike the group and friendship events,
 * the constructor registers the listener itself, so the first getInstance call starts delivery.
 */
package com.tencent.IM.presentation.event;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知事件: each new message is passed to the observers, one by one.
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    private static class singletonHolder {
        private static MessageEvent instance = new MessageEvent();
    }

    public static MessageEvent getInstance() {
        return singletonHolder.instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            // The flag is set for each message because every notifyObservers call clears it; a
            // batch of three messages gives observers three separate calls.
            setChanged();
            notifyObservers(message);
        }
        return false;
    }
}
