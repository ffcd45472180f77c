// Stand-in for the iFlytek speech SDK (not served): a recognition result as a JSON string.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
