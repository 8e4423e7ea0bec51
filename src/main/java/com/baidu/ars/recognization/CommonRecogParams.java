/*
 * Builds the recogniser's start map from SharedPreferences.
 */
package com.baidu.ars.recognization;

import android.content.SharedPreferences;

import com.baidu.speech.asr.SpeechConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * The recogniser's start parameters, from the saved settings.
 */
public class CommonRecogParams {

    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> map = new HashMap<>();
        // IN_FILE is copied only when it is saved, otherwise the map stays empty. A new mutable
        // map is returned on every call so subclasses can add keys.
        String inFile = sp.getString(SpeechConstant.IN_FILE, null);
        if (inFile != null) {
            map.put(SpeechConstant.IN_FILE, inFile);
        }
        return map;
    }
}
