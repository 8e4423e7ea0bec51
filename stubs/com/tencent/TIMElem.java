package com.tencent;

/** Stand-in for the Tencent IM SDK's message element base. */
public class TIMElem {
}
