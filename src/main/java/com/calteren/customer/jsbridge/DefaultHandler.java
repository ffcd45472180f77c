/*
 * Fallback handler that ignores incoming data and, when a callback is given, answers with a fixed
 * string.
 */
package com.calteren.customer.jsbridge;

public class DefaultHandler implements BridgeHandler {

    String TAG = "DefaultHandler";

    @Override
    public void handler(String data, CallBackFunction function) {
        if(function != null) {
            function.onCallBack( "DefaultHandler response data");
        }

    }

}
