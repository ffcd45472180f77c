/*
 * Page calls arrive as intercepted URLs that BridgeWebViewClient decodes and passes to
 * handleMessage. handleMessage either completes a callback that send stored earlier or routes the
 * call by handlerName to a registered handler or the default one. Native messages and handler
 * answers both leave through dispatch as a javascript: call on the main thread. The callbacks map
 * ties the two directions together: an id sent as callbackId comes back from the page as
 * responseId.
 */
package com.calteren.customer.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * X5 web view that carries the page's bridge messages ("yy://message/" + encoded JSON) to the registered
 * handlers and sends native answers and messages to the page's WebViewJavascriptBridge script.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    static final String MESSAGE_PREFIX = "yy://message/";

    /**
     * A second registration under the same name replaces the first.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Concurrent because send may run on any thread while answers are consumed on the UI thread.
     */
    private final Map<String, CallBackFunction> callbacks = new ConcurrentHashMap<>();
    /**
     * Counts up per view, so ids run java_cb_1, java_cb_2 and so on.
     */
    private final AtomicInteger callbackIds = new AtomicInteger();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        super(context);
        // Both constructors install the bridge client; replacing the web view client afterwards
        // would stop page messages reaching handleMessage.
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        Map<String, String> message = new HashMap<>();
        message.put("data", data);
        if (responseCallback != null) {
            String id = "java_cb_" + callbackIds.incrementAndGet();
            callbacks.put(id, responseCallback);
            message.put("callbackId", id);
        }
        dispatch(message);
    }

    /** Handles one decoded page message (JSON); called on the UI thread by BridgeWebViewClient. */
    void handleMessage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON is dropped without an answer.
            return;
        }
        if (message.has("responseId")) {
            // Removing the entry fires each callback at most once; a repeated or unknown
            // responseId is ignored.
            CallBackFunction callback = callbacks.remove(message.optString("responseId"));
            if (callback != null) {
                callback.onCallBack(message.optString("responseData"));
            }
            return;
        }
        // null when the page wants no answer, in which case the callback below sends nothing.
        final String callbackId = message.optString("callbackId", null);
        // A missing handlerName looks up the empty name, so an unregistered or absent name falls
        // through to defaultHandler.
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        (handler != null ? handler : defaultHandler).handler(message.optString("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                Map<String, String> response = new HashMap<>();
                response.put("responseId", callbackId);
                response.put("responseData", data);
                dispatch(response);
            }
        });
    }

    private void dispatch(Map<String, String> message) {
        // A javascript: address is percent-decoded before it runs, so a "%" in the data is sent as "%25".
        final String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(new JSONObject(message).toString()).replace("%", "%25") + ");";
        // loadUrl must run on the main thread. From there it runs at once; otherwise it is posted,
        // which keeps posts from one thread in order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }
}
