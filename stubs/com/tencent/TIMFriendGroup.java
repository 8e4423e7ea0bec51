package com.tencent;

/** Stand-in for the Tencent IM SDK's TIMFriendGroup: only named as a type by the app's view contracts. */
public class TIMFriendGroup {
}
