/*
 * Lets a message view react when its status moves among NORMAL, SENDING and ERROR.
 */
package com.tencent.IM.presentation.viewfeatures;

/**
 * 用于更新消息的接口
 *
 */
public interface MessageView {
    void onStatusChange(Status status);

    enum Status {
        NORMAL,
        SENDING,
        ERROR,
    }
}
