package com.tencent;

/** Stand-in for the Tencent IM SDK's listener told when the account's groups change. */
public interface TIMGroupEventListener {
    void onGroupChanged();
}
