package com.calteren.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Control.Main.Widget.MainActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared test plumbing: a local server behind Commons_URL, the app's own start, and page messages. */
public final class TestSupport {
    public static final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    private static int callbackIds;

    /** Idles the main looper until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A local server answering `routes` by path (404 otherwise); every Commons_URL address points at it. */
    public static MockWebServer server() throws Exception {
        routes.clear();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = routes.get(request.getRequestUrl().encodedPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        for (Field field : Commons_URL.class.getFields()) {
            if (field.getType() == String.class && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.set(Commons_URL.getInstance(), server.url("/" + field.getName()).toString());
            }
        }
        Commons_URL.getInstance().downLoadVoiceBaseUrl = server.url("/").toString();
        return server;
    }

    public static void route(String path, String body) {
        routes.put(path, new MockResponse().setBody(body));
    }

    public static String version(String version, boolean isForce) {
        return "{\"code\":0,\"data\":[{\"appType\":\"Android\",\"isForce\":" + isForce
                + ",\"updateContent\":\"fixes\",\"url\":\"" + "URL" + "\",\"version\":\"" + version + "\"}]}";
    }

    /** Starts the launcher activity the way Android does. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that `from` started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + next,
                next != null && type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The app's start with the server on an older version, on to the main page. */
    public static MainActivity startMain() throws Exception {
        route("/update_url", version("0.0.1", false));
        route("/getShopping", "{\"code\":0,\"data\":[]}");
        final Activity start = launch();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return follow(start, MainActivity.class);
    }

    /** Sends a page message the way the page script does; returns its callback id. */
    public static String call(MainActivity activity, String handler, String data) throws Exception {
        String id = "cb_" + (++callbackIds);
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id);
        android.webkit.WebView inner = (android.webkit.WebView) activity.mWebView.getView();
        assertTrue(shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner,
                "yy://message/" + Uri.encode(message.toString())));
        return id;
    }

    /** The page's answer to the call `id`, or null while there is none. */
    public static String answer(MainActivity activity, String id) throws Exception {
        String url = Uri.decode(shadowOf((android.webkit.WebView) activity.mWebView.getView()).getLastLoadedUrl());
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        JSONObject message = new JSONObject(new org.json.JSONTokener(url.substring(prefix.length(), url.length() - 2)).nextValue().toString());
        return id.equals(message.optString("responseId")) ? message.getString("responseData") : null;
    }

    /** Calls a handler and waits for its answer. */
    public static String ask(MainActivity activity, String handler, String data) throws Exception {
        return await(activity, call(activity, handler, data));
    }

    /** Waits for the page's answer to the call with this id. */
    public static String await(MainActivity activity, String id) {
        String[] result = new String[1];
        waitFor(() -> {
            try {
                return (result[0] = answer(activity, id)) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result[0];
    }
}
