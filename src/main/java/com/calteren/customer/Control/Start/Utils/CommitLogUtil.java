/*
 * Uploads the log file's whole text as the POST form field "log" on the app-wide Volley queue,
 * starting from the constructor. Nothing is sent when the file is missing or empty. Only a JSON
 * reply whose "code" is 0 empties the file. Any other code, a reply that fails to parse or a
 * network error leaves the file in place for the next attempt.
 */
package com.calteren.customer.Control.Start.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calteren.customer.Application.MyApplication;
import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Utils.CatchLog.FileUtils;
import com.calteren.customer.Utils.UtilsLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the app's log file to the server when it holds anything, and empties it once the server
 * answers code 0.
 */
public class CommitLogUtil {

    public CommitLogUtil(final Context context) {
        final FileUtils fileUtils = FileUtils.getInstance();
        // read gives null for a missing file and "" for an empty one, and both end the work here.
        final String log = fileUtils.read(fileUtils.getFileName(), context);
        if (log == null || log.equals("")) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, Commons_URL.getInstance().commitLog,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (new JSONObject(response).getInt("code") == 0) {
                                // Overwrites the file with an empty string rather than deleting
                                // it, so the file still exists for later writes.
                                fileUtils.write(fileUtils.getFileName(), "", context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, and the log file is left as it was.
                UtilsLog.getInstance().PrintLog("CommitLogUtil", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("log", log);
                return params;
            }
        };
        // Depends on MyApplication.onCreate having run; otherwise getInstance returns null and
        // this line throws.
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
