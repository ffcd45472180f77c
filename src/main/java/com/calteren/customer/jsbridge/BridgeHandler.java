/*
 * Contract for code that handles bridge data and answers through the given callback.
 */
package com.calteren.customer.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
