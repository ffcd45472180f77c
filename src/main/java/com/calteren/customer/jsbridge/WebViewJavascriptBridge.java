/*
 * Sending contract with two forms: one without a reply, and one with a callback for the response.
 */
package com.calteren.customer.jsbridge;

public interface WebViewJavascriptBridge {
	
	public void send(String data);
	public void send(String data, CallBackFunction responseCallback);
	
}
