/*
 * Launch screen that checks the network, fetches version information from the server and then
 * either opens MainActivity or shows an update dialog. onCreate and the retry button run the same
 * connectivity branch. When connected, it hides the retry panel, shows the start content and calls
 * init, which builds the update and log helpers, starts the download service and sends the version
 * request in getData. The reply's update fields are saved to the "Host" shared preferences before
 * the server version is compared with the installed versionName. On each resume, a startup log
 * entry may also be written as JSON into a file managed by FileUtils.
 */
package com.calteren.customer.Control.Start.Widget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.calteren.customer.Application.MyApplication;
import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.Control.Start.Bean.LogBean;
import com.calteren.customer.Control.Start.Utils.CommitLogUtil;
import com.calteren.customer.Control.Start.Utils.UpdateUtils;
import com.calteren.customer.R;
import com.calteren.customer.Utils.CatchLog.FileUtils;
import com.calteren.customer.Utils.UtilsLog;
import com.calteren.customer.Utils.Utils_NetworkConnected;
import com.calteren.customer.Utils.Utils_Status;
import com.calteren.customer.Utils.Utils_Version;
import com.calteren.customer.Utils.download.DownLoadManagerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * Editor of the "Host" preferences; getData writes the four update_android_* values through it
     * and saves them with one commit.
     */
    private SharedPreferences.Editor editor;
    SharedPreferences sp;
    private RequestQueue mRequestQueue;
    private Utils_NetworkConnected mNetworkConnected;

    /**
     * main_view and mainConnectionless are swapped by visibility: each branch below makes one
     * visible and the other gone, showing either the start content or the no-network retry panel.
     */
    private View main_view,mainConnectionless,connectionless_back,connectionless_again;

    Timer timer;
    CommitLogUtil commitLogUtil;
    UpdateUtils updateUtils;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in view so the same instance can be handed to Utils_Status
        // below.
        view = LayoutInflater.from(this).inflate(R.layout.activity_start, null);
        setContentView(view);
        Utils_Status.getInstance().status(this,view);
        mNetworkConnected = new Utils_NetworkConnected(this);
        mainConnectionless = findViewById(R.id.main_connectionless);
        connectionless_again = mainConnectionless.findViewById(R.id.connectionless_again);
        // Taken from the MyApplication instance rather than created here; getData adds its request
        // to this queue.
        mRequestQueue = MyApplication.getInstance().getRequestQueue();
        sp = getSharedPreferences("Host", MODE_PRIVATE);
        editor = sp.edit();
        main_view = findViewById(R.id.start_main_view);
        // The retry listener is attached before the network check, so the panel's button works
        // whether or not this first check passes.
        initOnClick();
        if (mNetworkConnected.isNetworkConnected()) {
            mainConnectionless.setVisibility(View.GONE);
            main_view.setVisibility(View.VISIBLE);
            init();
        } else {
            mainConnectionless.setVisibility(View.VISIBLE);
            main_view.setVisibility(View.GONE);
            Toast.makeText(this, "当前网络不可用，请检查网络设置后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before any version reply arrives, because the success path of getData calls
     * updateUtils.showUpdateDialog. Each successful retry runs it again, building new helpers and
     * calling startService again; for a service that is already running, Android only delivers
     * another onStartCommand.
     */
    private void init() {
        commitLogUtil = new CommitLogUtil(this);
        updateUtils = new UpdateUtils(this);
        startService(new Intent(this, DownLoadManagerService.class));
        getData();
    }

    private void initOnClick() {
        connectionless_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branch as onCreate, so a tap while still offline leaves the panel up and
                // only repeats the toast asking the user to check network settings.
                if (mNetworkConnected.isNetworkConnected()){
                    mainConnectionless.setVisibility(View.GONE);
                    main_view.setVisibility(View.VISIBLE);
                    init();
                }else {
                    mainConnectionless.setVisibility(View.VISIBLE);
                    main_view.setVisibility(View.GONE);
                    Toast.makeText(StartActivity.this, "当前网络不可用，请检查网络设置后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The user stays on this screen for a code other than 0 or an empty data array. An error
     * response or a reply that can't be read shows the retry view. Only the update dialog or the
     * move to MainActivity leaves it.
     */
    public void getData() {
        StringRequest versionRequest = new StringRequest(Request.Method.GET, Commons_URL.getInstance().update_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UtilsLog.getInstance().PrintLog("gggggggsfs", response);
                        if (response != null) {
                            try {
                                // A parse failure, a missing code or data field, or getPackageInfo
                                // throwing all end in the catch below.
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("code") == 0) {
                                    UtilsLog.getInstance().PrintLog("gggggggsfs", "1111111111");
                                    JSONObject response_object;
                                    JSONArray response_array = object.getJSONArray("data");
                                    // Index 0 is used if its appType is "Android"; otherwise index
                                    // 1 is used. A one-element array with a non-Android entry
                                    // throws here, and the catch below shows the retry view.
                                    if (response_array.length() != 0) {
                                        if (response_array.getJSONObject(0).getString("appType").equals("Android")) {
                                            response_object = response_array.getJSONObject(0);
                                        }else {
                                            response_object = response_array.getJSONObject(1);
                                        }
                                        if (response_object != null) {
                                            UtilsLog.getInstance().PrintLog("gggggggsfs", "2222222222");
                                            boolean isForce = response_object.getBoolean("isForce");
                                            String updateContent = response_object.getString("updateContent");
                                            String updateUrl = response_object.getString("url");
                                            String versionCode = response_object.getString("version");
                                            // The update details are stored before the version
                                            // comparison, so they are saved whichever branch
                                            // follows. commit writes synchronously on the main
                                            // thread, where Volley delivers this reply.
                                            editor.putBoolean("update_android_isForce", isForce);
                                            editor.putString("update_android_updateContent", updateContent);
                                            editor.putString("update_android_url", updateUrl);
                                            editor.putString("update_android_version", versionCode);
                                            editor.commit();
                                            // A server version equal to or older than the installed
                                            // app's version goes straight to the main screen. Only
                                            // a newer server version shows the update dialog.
                                            if (Utils_Version.compareVersion(versionCode, getPackageManager().getPackageInfo(getPackageName(), 0).versionName) <= 0) {
                                                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                                                // finish runs before startActivity, so the launch
                                                // screen leaves the back stack and Back from
                                                // MainActivity does not return here.
                                                finish();
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
                                            } else {
                                                updateUtils.showUpdateDialog();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mainConnectionless.setVisibility(View.VISIBLE);
                                main_view.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error is logged and the retry view is shown.
                UtilsLog.getInstance().PrintLog("gggggggsfs", volleyError.toString());
                mainConnectionless.setVisibility(View.VISIBLE);
                main_view.setVisibility(View.GONE);
                if (volleyError instanceof TimeoutError) {

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // A 20000 ms timeout, 0 retries and a backoff multiplier of 1 give a single attempt, which
        // fails with a TimeoutError after 20 seconds without a reply.
        versionRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // The tag lets RequestQueue.cancelAll select this request.
        versionRequest.setTag("orderMarkStringRequest");
        mRequestQueue.add(versionRequest);
    }

    /**
     * Runs on every resume, not just the first. If ProdectFileName returns true, the file named by
     * getFileName is read. The JSON of getInFo's list is written only when the content equals the
     * empty string, so a null read or existing content leaves the file as it is. The read after
     * the write is only logged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FileUtils fileUtils = FileUtils.getInstance();
        if(fileUtils.ProdectFileName(this)){
            List<LogBean> bean = fileUtils.getInFo(this, "公司名未知", "", "", "Android_App启动", 0, 0);
            Gson gson = new Gson();
            String content = fileUtils.read(fileUtils.getFileName(), this);
            UtilsLog.getInstance().PrintLog("dfgsttt",fileUtils.getFileName());
            UtilsLog.getInstance().PrintLog("dfgsttt",content+"");
            if(content!=null && content.equals("")){
                UtilsLog.getInstance().PrintLog("dfgsttt","111111111111");
                fileUtils.write(fileUtils.getFileName(), gson.toJson(bean), this);
                String s = fileUtils.read(fileUtils.getFileName(), this);
                UtilsLog.getInstance().PrintLog("dfgsttt",s+"");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer may still be null here, so it is cancelled only when it has been set.
        if (timer != null) {
            timer.cancel();
        }
    }
}
