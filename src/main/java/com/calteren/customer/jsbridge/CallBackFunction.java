/*
 * Single-method callback that receives a string result.
 */
package com.calteren.customer.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);

}
