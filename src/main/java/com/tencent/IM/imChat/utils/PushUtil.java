/*
 * Turns each chat message from another account into a system notification. The eager static
 * instance registers itself with MessageEvent in its constructor, so loading the class is enough
 * to start listening. update then skips the account's own messages, titles the notification with
 * the sender's cached profile name and uses the message's text summary as the body.
 */
package com.tencent.IM.imChat.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dalbetor.doctor.R;
import com.tencent.IM.imChat.model.FriendshipInfo;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.IM.presentation.event.MessageEvent;
import com.tencent.TIMMessage;
import com.tencent.open.utils.Global;

import java.util.Observable;
import java.util.Observer;

/**
 * 在线消息通知: a notification for each message from someone else, titled with the sender's name.
 */
public class PushUtil implements Observer {

    /**
     * Every notification is posted under this one id, so a newer message replaces the notification
     * already shown instead of adding a second one.
     */
    private static final int pushId = 1;
    private static PushUtil instance = new PushUtil();

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static PushUtil getInstance() {
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // MessageEvent passes exactly one TIMMessage with each notification, which is what makes
        // this cast hold.
        TIMMessage message = (TIMMessage) data;
        if (message.isSelf()) {
            return;
        }
        Context context = Global.getContext();
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(FriendshipInfo.getInstance().getProfile(message.getSender()).getName())
                .setContentText(new TextMessage(message).getSummary())
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(pushId, notification);
    }
}
