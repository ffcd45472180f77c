// Stand-in for the iFlytek speech SDK (not served): told the outcome of setting up a recognizer (0 is success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
