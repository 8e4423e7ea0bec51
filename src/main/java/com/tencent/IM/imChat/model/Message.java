/*
 * Base for chat message wrappers: each subclass sets message and says how to summarise it as text.
 */
package com.tencent.IM.imChat.model;

import com.tencent.TIMMessage;

/**
 * 消息数据基类
 */
public abstract class Message {
    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 消息摘要
     */
    public abstract String getSummary();
}
