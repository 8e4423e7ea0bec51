/*
 * Binds a Handler to either the main Looper or a newly started HandlerThread, and runs or
 * schedules Runnables there so callers can move work onto that thread. postIfNeeded runs work
 * inline when already on the loop's thread and queues it otherwise. postDelay and removeCallback
 * schedule and cancel delayed work on the same Handler.
 */
package com.velraria.comm.mylibrary;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A Handler on one Looper (the main one, or a worker thread of its own) where the device work runs.
 */
public class UpdateLoop {

    public interface Callback {
        void onUpdate(double timestep_seconds);
    }

    private final Handler mHandler;
    private final Callback mCallback;

    private UpdateLoop(Looper looper, Callback callback) {
        mHandler = new Handler(looper);
        mCallback = callback;
    }

    public static UpdateLoop newMainThreadLoop(Callback callback) {
        return new UpdateLoop(Looper.getMainLooper(), callback);
    }

    public static UpdateLoop newAnonThreadLoop(Callback callback) {
        HandlerThread thread = new HandlerThread("UpdateLoop");
        // The thread must be started before getLooper, which blocks until the thread's looper
        // exists.
        thread.start();
        return new UpdateLoop(thread.getLooper(), callback);
    }

    /** True when the caller is not on this loop's thread. */
    public boolean postNeeded() {
        return Looper.myLooper() != mHandler.getLooper();
    }

    /** Runs the action now when already on this loop's thread, otherwise posts it there. */
    public void postIfNeeded(Runnable action) {
        // On the loop thread the action completes before postIfNeeded returns; from any other
        // thread it runs later, in queue order.
        if (postNeeded()) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    public void postDelay(Runnable action, long delayMillis) {
        mHandler.postDelayed(action, delayMillis);
    }

    public void removeCallback(Runnable action) {
        // Removes every pending post of this exact Runnable instance, so the same object given to
        // postDelay must be passed here.
        mHandler.removeCallbacks(action);
    }
}
