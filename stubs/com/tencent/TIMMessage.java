package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tencent IM SDK's message: its elements, and what the server stamps on it when sent. */
public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    String sender;
    String receiver;
    TIMConversationType type;
    long seq;
    long time;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public String getSender() {
        return sender;
    }

    public String getMsgId() {
        return String.valueOf(seq);
    }

    /** Seconds since the epoch when the server took it. */
    public long timestamp() {
        return time;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** The conversation as this device's account sees it: for C2C the other account. */
    public TIMConversation getConversation() {
        return new TIMConversation(type, type == TIMConversationType.C2C && !isSelf() ? sender : receiver);
    }
}
