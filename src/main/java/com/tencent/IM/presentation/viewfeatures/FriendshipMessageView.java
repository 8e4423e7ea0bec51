/*
 * Callbacks delivering friend-request items: the full list, or the latest item with an unread
 * count.
 */
package com.tencent.IM.presentation.viewfeatures;

import com.tencent.TIMFriendFutureItem;

import java.util.List;

/**
 * 好友关系链资料功能描述
 *
 */
public interface FriendshipMessageView {

    void onGetFriendshipMessage(List<TIMFriendFutureItem> msgs);

    void onGetFriendshipLastMessage(TIMFriendFutureItem pendencys, long unRead);
}
