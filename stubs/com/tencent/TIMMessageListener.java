package com.tencent;

import java.util.List;

/** Stand-in for the Tencent IM SDK's new-message listener; returning true stops later listeners. */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
