// Stand-in for the iFlytek speech SDK (not served): a recognizer error with its description.
package com.iflytek.cloud;

public class SpeechError {
    private final String description;

    public SpeechError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "SpeechError: " + description;
    }
}
