/*
 * Holds call-status message strings and two mutable flags in one lazily created shared instance.
 * The status texts sit between the FORMAT_START and FORMAT_END markers, while DISPLAY_INVITE is
 * plain text.
 */
package com.dalbetor.doctor;

public class YNGloable {
    public static final String ADD_VIDEO = "*$已加入*#";
    public static final String CANCEL_VIDEO = "*$已取消*#";
    public static final String DISPLAY_INVITE = "视频通话";
    public static final String FORMAT_END = "*#";
    public static final String FORMAT_START = "*$";
    public static final String HUNG_UP_VIDEO = "*$已挂断*#";
    public static final String REJECT_VIDEO = "*$已拒绝*#";
    public static final String VIDEO_BUSY = "*$忙线中*#";
    public static final String VIDEO_CALL = "*$视频通话*#";
    public boolean isFirstStart = false;
    public boolean isVideoing = false;

    private YNGloable() {
    }

    public static YNGloable getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder is initialized only on the first getInstance call, and class initialization runs
     * once, so every caller gets the same instance.
     */
    private static class InstanceHolder {
        private static YNGloable instance = new YNGloable();

        private InstanceHolder() {
        }
    }
}
