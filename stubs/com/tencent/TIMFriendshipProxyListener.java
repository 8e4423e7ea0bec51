package com.tencent;

/** Stand-in for the Tencent IM SDK's listener told when the account's friends or their profiles change. */
public interface TIMFriendshipProxyListener {
    void onFriendshipChanged();
}
