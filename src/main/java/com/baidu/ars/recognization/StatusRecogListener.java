/*
 * Tracks the last recognition event in status: NONE, then READY, SPEAKING on each partial,
 * FINISHED on a final result or an error, and NONE again on exit. Subclasses call super to keep it
 * current.
 */
package com.baidu.ars.recognization;

/**
 * A recognition listener that keeps the recognition's state.
 */
public class StatusRecogListener implements IRecogListener, IStatus {
    protected int status = STATUS_NONE;

    public int getStatus() {
        return status;
    }

    @Override
    public void onAsrReady() {
        status = STATUS_READY;
    }

    @Override
    public void onAsrPartialResult(String[] results) {
        status = STATUS_SPEAKING;
    }

    @Override
    public void onAsrFinalResult(String[] results) {
        status = STATUS_FINISHED;
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        status = STATUS_FINISHED;
    }

    @Override
    public void onAsrExit() {
        status = STATUS_NONE;
    }
}
