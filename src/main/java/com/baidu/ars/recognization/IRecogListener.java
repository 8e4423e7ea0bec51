/*
 * The callbacks MyRecognizer makes as a recognition proceeds.
 */
package com.baidu.ars.recognization;

/**
 * What a recognition reports, translated from the speech SDK's events by MyRecognizer.
 */
public interface IRecogListener {
    void onAsrReady();

    /** The best candidate first. */
    void onAsrPartialResult(String[] results);

    void onAsrFinalResult(String[] results);

    /**
     * MyRecognizer calls this only for a non-zero error code; a successful finish has no callback.
     */
    void onAsrFinishError(int errorCode, String errorMessage);

    /** The recogniser is idle again (after a result, an error, stop or cancel). */
    void onAsrExit();
}
