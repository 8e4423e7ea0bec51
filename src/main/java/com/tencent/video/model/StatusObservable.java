/*
 * Fan-out hub for the iLive forced-offline callback: one eager singleton passes each
 * onForceOffline it receives to every listener in its list.
 */
package com.tencent.video.model;

import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the iLive account status (forced offline) on to every registered observer.
 */
public class StatusObservable implements ILiveLoginManager.TILVBStatusListener {
    private static StatusObservable instance = new StatusObservable();
    /**
     * Copy-on-write lets a listener remove itself during onForceOffline without breaking the loop,
     * which iterates over the list as it was when it started.
     */
    private final List<ILiveLoginManager.TILVBStatusListener> observers = new CopyOnWriteArrayList<>();

    public static StatusObservable getInstance() {
        return instance;
    }

    public void addObserver(ILiveLoginManager.TILVBStatusListener listener) {
        // Adding the same listener twice keeps a single entry, so it hears each event once.
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public void deleteObserver(ILiveLoginManager.TILVBStatusListener listener) {
        observers.remove(listener);
    }

    @Override
    public void onForceOffline(int error, String message) {
        for (ILiveLoginManager.TILVBStatusListener listener : observers) {
            listener.onForceOffline(error, message);
        }
    }
}
