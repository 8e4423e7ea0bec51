/*
 * Adds DECODER set to 2 to the saved start parameters, and supplies that same setting alone for
 * MyRecognizer.loadOfflineEngine.
 */
package com.baidu.ars.recognization.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.ars.recognization.CommonRecogParams;
import com.baidu.speech.asr.SpeechConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Start parameters that let the recogniser use its offline engine first.
 */
public class OfflineRecogParams extends CommonRecogParams {

    public OfflineRecogParams(Context context) {
    }

    @Override
    public Map<String, Object> fetch(SharedPreferences sp) {
        // The parent returns a new map on each call, so adding to it changes no other caller's
        // map.
        Map<String, Object> map = super.fetch(sp);
        map.put(SpeechConstant.DECODER, 2);
        return map;
    }

    /** What loading the offline engine needs. */
    public static Map<String, Object> fetchOfflineParams() {
        Map<String, Object> map = new HashMap<>();
        map.put(SpeechConstant.DECODER, 2);
        return map;
    }
}
