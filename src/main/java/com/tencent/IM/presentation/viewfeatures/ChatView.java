/*
 * Contract a chat screen implements so callers can trigger sending of text, photos, video, images,
 * files and voice, show single messages or batches, and learn of send success or failure with the
 * SDK's code and description. It also shows drafts and revoked messages and supplies the screen's
 * Android Context.
 */
package com.tencent.IM.presentation.viewfeatures;

import android.content.Context;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageLocator;

import java.util.List;

/**
 * 聊天界面功能描述
 *
 */
public interface ChatView extends MvpView{

    /**
     *清空屏幕消息
     */
    void clearAllMessage();

    /**
     * 发送文本消息
     */
    void sendText();

    /**
     * 发送指定的文本消息
     * @param text
     */
    void sendText(String text);


    /**
     * 发送照片
     */
    void sendPhoto();

    /**
     * 发送一条视频的消息
     */
    void sendVideo(String path);

    void startVideo();

    void sendVideoEmiter();

    void sendImage();

    void sendFile();

    void startSendVoice();

    void endSendVoice() ;

    void cancelSendVoice();

    void showToast(String text);

    /**
     * 展示一条消息
     * @param timMessage
     */
    void showMessage(TIMMessage timMessage);

    /**
     * 展示很多消息
     * @param message
     */
    void showMessage(List<TIMMessage> message);

    /**
     * 发消息成功
     */
    void onSendMessageSuccess(TIMMessage message);

    /**
     * 发消息失败
     */
    void onSendMessageFail(int code, String desc, TIMMessage message);

    void showDraft(TIMMessageDraft draft);

    /**
     * Returns the screen's own Context for callers that need an Android context tied to this view.
     */
    Context getContext();

    void sending();

    /**
     * 展示某条消息已被撤回
     */
    void showRevokeMessage(TIMMessageLocator locator);



}
