/*
 * Extends the status-keeping listener to report each outcome to JavaScript through EmitterCenter
 * under one event name. JS tells success from failure by the payload: a string or a map.
 */
package com.baidu.ars.recognization;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.IM.rnMethod.EmitterCenter;

/**
 * Sends the recognition's outcome to JS as observeArcResult: the text heard, or {errorCode, errorMessage}.
 */
public class MessageStatusRecogListener extends StatusRecogListener {

    @Override
    public void onAsrFinalResult(String[] results) {
        // super runs first so the status is FINISHED before JS hears of it; only the best
        // candidate is sent.
        super.onAsrFinalResult(results);
        EmitterCenter.emit(EmitterCenter.observeArcResult, results[0]);
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        super.onAsrFinishError(errorCode, errorMessage);
        WritableMap error = Arguments.createMap();
        error.putInt("errorCode", errorCode);
        error.putString("errorMessage", errorMessage);
        EmitterCenter.emit(EmitterCenter.observeArcResult, error);
    }
}
