// Stand-in for the OkHttpUtils library (not served): runs a request in the background and hands the answer to a FileCallBack.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final OkHttpClient client;
    private final Request request;

    public RequestCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public void execute(final FileCallBack callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.sendError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.saveAndSend(call, response);
            }
        });
    }
}
