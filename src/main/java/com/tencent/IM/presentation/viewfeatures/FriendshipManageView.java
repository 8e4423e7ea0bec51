/*
 * Callbacks reporting the outcome of friend add, delete and group-change requests; add and delete
 * also carry the target id and the React Native promise to settle.
 */
package com.tencent.IM.presentation.viewfeatures;

import com.facebook.react.bridge.Promise;
import com.tencent.TIMFriendStatus;

/**
 * 好友关系链管理相关功能描述
 *
 */
public interface FriendshipManageView {

    /**
     * 添加好友操作回调，开发者维护好友关系链时，需要根据回调情况进行本地操作更新
     */
    void onAddFriend(TIMFriendStatus status, String id, Promise promise);

    /**
     * 删除好友操作回调，开发者维护好友关系链时，需要根据回调情况进行本地操作更新
     */
    void onDelFriend(TIMFriendStatus status, String id, Promise promise);


    void onChangeGroup(TIMFriendStatus status, String groupName);


}
