package com.tencent;

/** Stand-in for the Tencent IM SDK's rule on who may add an account as a friend. */
public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY,
    TIM_FRIEND_NEED_CONFIRM,
    TIM_FRIEND_DENY_ANY
}
