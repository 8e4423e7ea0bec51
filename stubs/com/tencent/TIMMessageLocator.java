package com.tencent;

/** Stand-in for the Tencent IM SDK's TIMMessageLocator: only named as a type by the app's view contracts. */
public class TIMMessageLocator {
}
