package com.tencent;

/** Stand-in for the Tencent IM SDK's result callback with a value. */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
