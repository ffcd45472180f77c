// Stand-in for the xUtils SDK (not served): sends RequestParams through OkHttp, answers on the main thread.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Posts in the background; then onSuccess(body) for 2xx or onError(ex, false), then onFinished. */
    public void post(RequestParams params, final Callback.CommonCallback<String> callback) {
        // Unlike xUtils, whose post returns a Callback.Cancelable, this stub returns nothing and
        // never calls onCancelled, so a request sent here cannot be cancelled.
        try {
            client.newCall(params.toRequest()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    answer(callback, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String body = response.body().string();
                        answer(callback, body, response.isSuccessful() ? null
                                : new IOException("HTTP " + response.code() + ": " + body));
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (RuntimeException e) {
            answer(callback, null, e);
        }
    }

    private void answer(final Callback.CommonCallback<String> callback, final String body, final Throwable error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(error, false);
                }
                callback.onFinished();
            }
        });
    }
}
