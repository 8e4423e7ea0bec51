package com.tencent;

/** Stand-in for the Tencent IM SDK's conversation types, in the SDK's order (ordinals travel between screens and JS). */
public enum TIMConversationType {
    Invalid,
    C2C,
    Group,
    System
}
