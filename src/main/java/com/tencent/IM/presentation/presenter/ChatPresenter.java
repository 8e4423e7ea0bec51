/*
 * Drives one chat screen. The constructor resolves the conversation from its type and peer id.
 * start subscribes to MessageEvent and loads the latest history, update filters the shared message
 * stream down to this conversation, and stop unsubscribes. sendMessage works without start and
 * reports its outcome to the view when there is one.
 */
package com.tencent.IM.presentation.presenter;

import com.tencent.IM.presentation.event.MessageEvent;
import com.tencent.IM.presentation.viewfeatures.ChatView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面逻辑: sends into one conversation; with a view (which may be null) it also shows the
 * conversation's history and new messages and keeps it read.
 */
public class ChatPresenter implements Observer {

    private ChatView view;
    private TIMConversation conversation;
    /**
     * Size of the first history page that start loads.
     */
    private static final int LAST_MESSAGE_NUM = 20;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /**
     * 加载页面逻辑: the latest messages, then each new one.
     */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        // Passing null as the last message asks for the newest messages rather than a page before
        // a given one; errors are ignored, so the view stays empty.
        conversation.getMessage(LAST_MESSAGE_NUM, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                view.showMessage(messages);
                // The conversation is marked read only after its messages have been shown.
                conversation.setReadMessage();
            }
        });
    }

    /**
     * 中止页面逻辑
     */
    public void stop() {
        // Without this, the singleton MessageEvent keeps a reference to the presenter and keeps
        // calling its view after the screen is gone.
        MessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * 发送消息
     */
    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (view != null) {
                    view.onSendMessageFail(code, desc, message);
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                if (view != null) {
                    view.onSendMessageSuccess(msg);
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        TIMMessage message = (TIMMessage) data;
        TIMConversation from = message.getConversation();
        // Type and peer together identify a conversation, so a message from the same id under a
        // different conversation type is not shown here.
        if (from.getType() == conversation.getType() && from.getPeer().equals(conversation.getPeer())) {
            view.showMessage(message);
            // Messages that arrive while the screen is open count as read at once.
            conversation.setReadMessage();
        }
    }
}
