package com.tencent.av.sdk;

/** Stand-in for the AV SDK's view description: which kind of video (1 camera, 2 screen) a member sends. */
public class AVView {
    public int videoSrcType;
}
