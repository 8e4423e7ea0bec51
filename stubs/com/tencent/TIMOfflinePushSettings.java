package com.tencent;

import android.net.Uri;

/** Stand-in for the Tencent IM SDK's offline-push settings: on/off and the reminder sounds. */
public class TIMOfflinePushSettings {
    private boolean enabled;
    private Uri c2cMsgRemindSound;
    private Uri groupMsgRemindSound;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setC2cMsgRemindSound(Uri sound) {
        c2cMsgRemindSound = sound;
    }

    public void setGroupMsgRemindSound(Uri sound) {
        groupMsgRemindSound = sound;
    }
}
