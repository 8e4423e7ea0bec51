/*
 * Two independent sync flags, both false until set, inherited by records such as BloodGlucose so
 * each can carry its own sync state.
 */
package com.velraria.comm.mylibrary.NativeDevice.MQ;

public class Tag {
    private boolean isSync;
    private boolean isOriginalSync;

    public boolean isOriginalSync() {
        return isOriginalSync;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setOriginalSync(boolean originalSync) {
        isOriginalSync = originalSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }
}
