// Stand-in for the iFlytek speech SDK (not served): the one shared recognizer, holding its parameters.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final SpeechRecognizer SHARED = new SpeechRecognizer();
    private final Map<String, String> params = new HashMap<>();

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(0);
        return SHARED;
    }

    public static SpeechRecognizer getRecognizer() {
        return SHARED;
    }

    /** PARAMS with null clears all parameters. */
    public void setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
    }

    public String getParameter(String key) {
        return params.get(key);
    }
}
