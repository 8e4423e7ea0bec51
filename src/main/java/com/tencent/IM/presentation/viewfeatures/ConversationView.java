package com.tencent.IM.presentation.viewfeatures;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * 会话列表界面功能
 *
 */
public interface ConversationView extends MvpView{

    /**
     * 初始化会话
     */
    void initView(List<TIMConversation> conversation);

    /**
     * 从会话列表移除会话
     * @param identify
     */
    void removeConversation(String identify);

    /**
     * 有新消息到时待处理
     * @param timMessage
     */
    void receiveNewMsg(TIMMessage timMessage);

    /**
     * 有新删除消息时
     * @param timMessage
     */
    void updateMessage(TIMMessage timMessage, Boolean isDel);

    /**
     * 更新会话好友添加信息
     */
    void updateFriendshipMessage();

    //跳转会话
    void startRoomAct(String room_id, String sender ,int conversationType);

    /**
     * 刷新会话
     */
    void refresh();

    /**
     * 更新讨论组信息
     */
    void updateGroupInfo(TIMGroupCacheInfo info);


}
