package com.tencent;

/** Stand-in for the Tencent IM SDK's account status listener. */
public interface TIMUserStatusListener {
    /** Another login of the same account forced this one offline. */
    void onForceOffline();

    void onUserSigExpired();
}
