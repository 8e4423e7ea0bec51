/*
 * Fans out the five recognition callbacks to a list of IRecogListeners, so a recogniser built with
 * one listener can serve several screens that add and remove themselves at run time.
 */
package com.baidu.ars.recognization;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each recognition event on to every listener added.
 */
public class ChainRecogListener implements IRecogListener {
    /**
     * Listeners are called in the order added. One added twice is called twice, and removeListener
     * drops only the first of the copies.
     */
    private final List<IRecogListener> listeners = new ArrayList<>();

    public void addListener(IRecogListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IRecogListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onAsrReady() {
        // Iterating over a copy lets a listener add or remove listeners during the callback
        // without a ConcurrentModificationException; such changes take effect from the next event.
        for (IRecogListener listener : new ArrayList<>(listeners)) {
            listener.onAsrReady();
        }
    }

    @Override
    public void onAsrPartialResult(String[] results) {
        for (IRecogListener listener : new ArrayList<>(listeners)) {
            listener.onAsrPartialResult(results);
        }
    }

    @Override
    public void onAsrFinalResult(String[] results) {
        for (IRecogListener listener : new ArrayList<>(listeners)) {
            listener.onAsrFinalResult(results);
        }
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        for (IRecogListener listener : new ArrayList<>(listeners)) {
            listener.onAsrFinishError(errorCode, errorMessage);
        }
    }

    @Override
    public void onAsrExit() {
        for (IRecogListener listener : new ArrayList<>(listeners)) {
            listener.onAsrExit();
        }
    }
}
