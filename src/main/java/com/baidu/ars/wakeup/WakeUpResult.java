/*
 * Parses a wake-up event's JSON params into the word heard; parseJson throws JSONException when
 * the text is not JSON or has no "word" string.
 */
package com.baidu.ars.wakeup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wake-up event of the speech SDK: the word heard.
 */
public class WakeUpResult {
    private String word;

    public static WakeUpResult parseJson(String json) throws JSONException {
        WakeUpResult result = new WakeUpResult();
        result.word = new JSONObject(json).getString("word");
        return result;
    }

    public String getWord() {
        return word;
    }
}
