package com.tencent;

/** Stand-in for the Tencent IM SDK's listener told when the account's data is synced after login. */
public interface TIMRefreshListener {
    void onRefresh();
}
