package com.tencent;

import android.net.Uri;

/** Stand-in for the Tencent IM SDK's offline-push settings: on/off and the reminder sounds, which only a push server would use. */
public class TIMOfflinePushSettings {
    /**
     * Unlike the SDK's settings class, which keeps these values for the push configuration, these
     * setters drop what they are given.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setC2cMsgRemindSound(Uri sound) {
    }

    public void setGroupMsgRemindSound(Uri sound) {
    }
}
