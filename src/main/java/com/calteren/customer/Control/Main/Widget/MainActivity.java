/*
 * Hosts a remote web page in a bridge-enabled WebView and gives its JavaScript native features
 * through named bridge handlers. These cover camera, album and video picking with upload, code
 * scanning, photo recognition, voice recording and playback, sharing, WeChat login, opening
 * documents, and string storage in SharedPreferences. If the device is offline at start, the
 * activity shows a retry view and builds the WebView only once a connection exists. Handlers that
 * wait for a result replace the shared handler field with one that forwards the next matching
 * Message to that call's JavaScript callback. onActivityResult and doPostFile deliver their
 * results through that field. Uploads send the session and uploadid last parsed from the page,
 * plus the WebView's own user agent.
 */
package com.calteren.customer.Control.Main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.calteren.customer.Application.MyApplication;
import com.calteren.customer.BroadcastReceiver.ConnectBroadcastReceiver;
import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.Control.Detail.Widget.DetailActivity;
import com.calteren.customer.Control.Main.Utils.CamareUtil;
import com.calteren.customer.Control.Main.Utils.ImageUtils;
import com.calteren.customer.Control.Main.Utils.OpenUtils;
import com.calteren.customer.Control.Main.Utils.ShareUtils;
import com.calteren.customer.Control.Main.Voice.VoiceUtil;
import com.calteren.customer.Control.PhotoBigPicture.PhotoBigActivity;
import com.calteren.customer.Control.PhotoIdentification.Widget.PhotoIdentificationActivity;
import com.calteren.customer.Control.ScanCode.Widget.ScanActivity;
import com.calteren.customer.Control.Video.VideoActivity;
import com.calteren.customer.Control.WebView.Widget.WebviewActivity;
import com.calteren.customer.R;
import com.calteren.customer.Utils.LoadingDialog.Utils_WaitDialog;
import com.calteren.customer.Utils.MyDownLoadFile;
import com.calteren.customer.Utils.UtilsLog;
import com.calteren.customer.Utils.Utils_NetworkConnected;
import com.calteren.customer.Utils.Utils_Status;
import com.calteren.customer.Utils.Utils_Toast;
import com.calteren.customer.jsbridge.BridgeHandler;
import com.calteren.customer.jsbridge.BridgeWebView;
import com.calteren.customer.jsbridge.BridgeWebViewClient;
import com.calteren.customer.jsbridge.CallBackFunction;
import com.calteren.customer.jsbridge.DefaultHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements PlatformActionListener and Handler.Callback itself, but WeChat login results go to
 * the separate MyWxActionListener. The activity's own listener methods only show short test
 * toasts.
 */
public class MainActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
    /**
     * Stays null until init() runs, which happens only when a network is available, so onKeyDown
     * and onDestroy check it before use.
     */
    public BridgeWebView mWebView;
    /*声明上次点击返回键的时间*/
    long exitTime = 0;
    private View view;

    /**
     * Loaded once by initWeb() after all WebView settings and clients are in place.
     */
    private String TMP_URL = "https://app.shop.example/store";

    /**
     * Shared result channel: each waiting bridge handler overwrites it with a new Handler bound to
     * its own JavaScript callback. A result therefore reaches only the call that most recently
     * replaced it, and messages are posted through it by onActivityResult and doPostFile.
     */
    public Handler handler;
    /**
     * The values from here to takeVideoCode are Message.what codes that the per-call handlers
     * match on. takeVideoCode is also the request code tested in onActivityResult for the video
     * picker.
     */
    public int photoIdentificationCode = 0;
    public int takePhotosCode = 1;
    public int systemAlbumCode = 2;//打开系统相册
    public int scanCode = 5;
    public int voiveCode = 6;
    public int weixinLoginCode = 7;
    public int takeVideoCode = 8;
    /**
     * Set from the JSON of the camera, album and video calls and appended to the upload URL in
     * doPostFile. If parsing fails after session is read, session holds the new value while
     * uploadid keeps the previous one.
     */
    private String session, uploadid;//拍摄照片之后需要用到的s参数
    CamareUtil camareUtil;//图片裁剪以及本地路径转化以及base64转化
    OpenUtils openUtils;//各个使用系统的一些功能通过点击跳转到可使用页面的方法类
    VoiceUtil voiceUtils;
    ShareUtils shareUtil;
    /**
     * Backs every save/get bridge pair below. All keys live in the private "Host" preferences
     * file, and editor is the single editor used for all writes.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * path_file has no trailing separator, so recordings named by appending text to it land in the
     * MyCache directory with names beginning "MyVoice". pathWord ends with a separator and holds
     * downloaded documents.
     */
    private String path_file, pathWord;
    Utils_Toast utils_toast;
    //微信登录的回调
    CallBackFunction wecharCallBack;
    /**
     * Rebuilt on each successful WeChat authorization and sent as a JSON string to the stored
     * login callback.
     */
    JSONObject weixinJsonObj;


    /**
     * 判断网络变化广播
     */
    ConnectBroadcastReceiver receiver;
    //没网页面
    private View mainConnectionless, main_view, connectionless_back, connectionless_again;
    //判断网络类
    private Utils_NetworkConnected mNetworkConnected;

    /**
     * Returns the most recently created activity, or null before any onCreate has run.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so Utils_Status can apply the status-bar styling to the same
        // view tree used as content.
        view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(view);
        //设置沉浸式状态栏
        Utils_Status.getInstance().status(this, view);
        MyApplication.getInstance().addActivity(this);
        // Must be assigned before the next statement, which builds path_file through getInstance()
        // and would otherwise dereference null on first launch.
        instance = this;
        //录音缓存路径
        path_file = MainActivity.getInstance().getExternalFilesDir("") + "/MyCache/MyVoice";
        // Uses app-specific external storage only while it is mounted and falls back to internal
        // files, so openFile always has a directory to look in.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pathWord = getExternalFilesDir(null) + "/myfile/";
        } else {
            pathWord = getFilesDir() + "/myfile/";
        }

        utils_toast = new Utils_Toast();
        //无网络页面
        mainConnectionless = findViewById(R.id.main_connectionless);
        connectionless_back = mainConnectionless.findViewById(R.id.connectionless_back);
        connectionless_again = mainConnectionless.findViewById(R.id.connectionless_again);
        //判断网络
        mNetworkConnected = new Utils_NetworkConnected(this);

        //访问网络页面
        main_view = findViewById(R.id.web_main_view);
        //分享的初始化
        ShareSDK.initSDK(this);
        //无网页面的点击事件
        initOnClick();
        // Only with a network is the web view shown and init() run. Otherwise the offline panel
        // stays visible and init() waits for the retry button.
        if (mNetworkConnected.isNetworkConnected()) {
            mainConnectionless.setVisibility(View.GONE);
            main_view.setVisibility(View.VISIBLE);
            init();
        } else {
            mainConnectionless.setVisibility(View.VISIBLE);
            main_view.setVisibility(View.GONE);
            utils_toast.showTestToast(this, "当前网络不可用，请检查网络设置后重试");
        }

    }

    //控件
    private ProgressBar progressBar;
    private Button button;
    private TextView textView;
    Utils_WaitDialog waitDialog;
    private ImageView startImageView;

    //有网时加载网页页面
    private void init() {
        // Binds the web view widgets, which are only looked up once the network check succeeds.
        mWebView = (BridgeWebView) findViewById(R.id.banner_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        startImageView = (ImageView) findViewById(R.id.startImageView);
        button = (Button) findViewById(R.id.button);
        textView = (TextView) findViewById(R.id.textView);
        // The preferences and helpers are created before initWeb() so the bridge handlers it
        // registers can use them.
        sp = getSharedPreferences("Host", Context.MODE_PRIVATE);
        editor = sp.edit();
        voiceUtils = new VoiceUtil(this);
        shareUtil = new ShareUtils(this);
        camareUtil = new CamareUtil(this);
        openUtils = new OpenUtils(this);
        waitDialog = new Utils_WaitDialog(this);
        voiceUtils.downLoadShoppingVoice();
        initWeb();

        // Test button that dials a fixed number through openUtils.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sfdsf", "1111111111111");
                UtilsLog.getInstance().PrintLog("sfdsf", "1111111111111");
                openUtils.diaLing("13800000000");
            }
        });


    }


    /**
     * Holds the final user agent after the prefix is added. doPostFile sends it as the User-Agent
     * header so uploads identify like the page.
     */
    private String webviewUserAgent;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Reads the default agent before changing it, so the new agent can be built as the prefix,
        // a comma, then the original string.
        webviewUserAgent = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setUserAgentString("dqnmd" + ',' + webviewUserAgent);
        // Re-read after setting, so the field holds the agent the WebView actually uses.
        webviewUserAgent = mWebView.getSettings().getUserAgentString();

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        //设置buildin Zoom
        webSetting.setSupportZoom(true);
        //设置默认支持js
        webSetting.setJavaScriptEnabled(true);
        //是否允许js打开新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否进行自适应屏幕大小
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        //设置WebView访问文件的数据
        webSetting.setAllowFileAccess(true);
        //是否支持屏幕缩放
        webSetting.setSupportZoom(true);
        //设置WebView的排版渲染方式
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //开启Dom缓存
        webSetting.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB limit for the application cache, whose path
        // and enablement are set next.
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
        //设置浏览器私有缓存路径
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSetting.setAppCachePath(appCachePath);
        //开启HTML5中Application Caches功能
        webSetting.setAppCacheEnabled(true);


        //显示加载等待框
        waitDialog.showDialog();
        // Drives the loading overlay: the progress bar, the percentage text, the wait dialog and
        // the start image.
        mWebView.setWebChromeClient(new WebChromeClient() {

            //加载页面的进度
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // At 100 every overlay is hidden and the dialog dismissed. Below that the text
                // shows the value, so 37 becomes "37%", and the bar moves to 37.
                if (i == 100) {
                    textView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    waitDialog.dismissDialog();
                    startImageView.setVisibility(View.GONE);
                } else {
                    textView.setText(i + "%");
                    progressBar.setProgress(i);
                }

            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }


            // Returning true tells the WebView the file chooser request is handled here. Only a
            // test toast is shown.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
                utils_toast = new Utils_Toast();
                utils_toast.showTestToast(MainActivity.this, "888888888888");
                return true;
            }

            public boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                utils_toast = new Utils_Toast();
                utils_toast.showTestToast(MainActivity.this, "openFileChooser888888888888");
                return true;
            }

        });

        //定制化显示的回调:
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        // Messages that reach the default handler are ignored and get no reply, so the page must
        // call the named handlers registered in initMethod().
        mWebView.setDefaultHandler(new MyHadlerCallBack());
        // The page starts loading before initMethod() registers the bridge handlers on the next
        // line.
        mWebView.loadUrl(TMP_URL);
        initMethod();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and unregistered in onPause. The two calls
        // must stay paired, or unregisterReceiver fails on an unknown receiver.
        receiver = new ConnectBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }


    //无网页面的点击事件
    private void initOnClick() {
        // Re-checks connectivity on each tap and, once connected, swaps the panels and runs init()
        // to build the web page.
        connectionless_again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mNetworkConnected.isNetworkConnected()) {
                    mainConnectionless.setVisibility(View.GONE);
                    main_view.setVisibility(View.VISIBLE);
                    init();
                } else {
                    mainConnectionless.setVisibility(View.VISIBLE);
                    main_view.setVisibility(View.GONE);
                    utils_toast.showTestToast(MainActivity.this, "当前网络不可用，请检查网络设置后重试");
                }

            }
        });
    }

    /**
     * 注册js所有方法
     */
    private void initMethod() {
        //js方法名,注册之后js代码便可直接调用js方法
        mWebView.registerHandler("functionOpen", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // Echo test: toasts whatever the page sent and replies with a fixed string.
                Toast.makeText(MainActivity.this, data, Toast.LENGTH_SHORT).show();
                function.onCallBack("我是安卓返回的值");


            }

        });

        //拍照上传
        mWebView.registerHandler("openSystemCamera", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                // Empty data skips parsing, so the previous session and uploadid stay in use for
                // the upload.
                if (!data.equals("")) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(data);
                        session = obj.getString("session");
                        uploadid = obj.getString("uploadid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openUtils.openSystemCamera();
                // Replaces the shared handler after the camera is opened. The result posted with
                // what == takePhotosCode, either the server reply or "0" on cancel or failure, is
                // read from the "backStr" bundle entry.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == takePhotosCode) {
                            String backStr = msg.getData().getString("backStr");
                            function.onCallBack(backStr);
                        }
                    }

                };
            }
        });

        //视频上传
        mWebView.registerHandler("openSystemVideoAlbum", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                // Same parsing rule as the camera call: empty data keeps the previous session and
                // uploadid.
                if (!data.equals("")) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(data);
                        session = obj.getString("session");
                        uploadid = obj.getString("uploadid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                openUtils.openSystemVideoAlbum();
                // Matches takeVideoCode, which both the video-picker branch of onActivityResult
                // and doPostFile with type 1 use for their messages.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == takeVideoCode) {
                            String backStr = msg.getData().getString("backStr");
                            function.onCallBack(backStr);
                        }
                    }

                };
            }
        });

        //图片上传
        mWebView.registerHandler("openSystemAlbum", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                UtilsLog.getInstance().PrintLog("asfddsar", "--3-3--3-3-3-3-");
                // Parses the upload identifiers the same way as the camera and video calls.
                if (!data.equals("")) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(data);
                        session = obj.getString("session");
                        uploadid = obj.getString("uploadid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                openUtils.openSystemAlbum();

                // Listens for takePhotosCode, the same code as the camera call, because both paths
                // upload through doPostFile with type 0.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == takePhotosCode) {
                            String backStr = msg.getData().getString("backStr");
                            function.onCallBack(backStr);
                        }
                    }

                };
            }
        });
        //分享给朋友
        mWebView.registerHandler("shareFriend", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // optString returns an empty string for any missing key, so a partial JSON still
                // reaches showShare. Only malformed JSON skips sharing. No reply is sent either
                // way.
                try {
                    JSONObject json = new JSONObject(data);
                    String contentUrl = json.optString("contentUrl");
                    String imageUrl = json.optString("imageUrl");
                    String contentKey = json.optString("contentKey");
                    UtilsLog.getInstance().PrintLog("asfddsar", "------");
                    UtilsLog.getInstance().PrintLog("asfddsar", contentUrl);
                    UtilsLog.getInstance().PrintLog("asfddsar", imageUrl);
                    UtilsLog.getInstance().PrintLog("asfddsar", contentKey);
                    shareUtil.showShare(contentKey, contentUrl, imageUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

        //微信登录
        mWebView.registerHandler("userWecharToLogin", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Without the WeChat client only a toast is shown and the page's callback is never
                // answered.
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (!wechat.isClientValid()) {
                    utils_toast = new Utils_Toast();
                    utils_toast.showTestToast(MainActivity.this, "您未安装微信客户端");
                } else {
                    // Turns off single sign-on when an authorization already exists and then
                    // removes the stored account, so showUser starts a fresh authorization.
                    if (wechat.isAuthValid()) {
                        wechat.SSOSetting(false);
                    }
                    wechat.removeAccount(true);
                    wechat.setPlatformActionListener(new MyWxActionListener());
                    wechat.showUser(null);  // 执行登录，登录后在回调里面获取用户资料
                    // MyWxActionListener answers this stored callback when authorization
                    // completes. A newer login call replaces it.
                    wecharCallBack = function;
                    utils_toast = new Utils_Toast();
                    utils_toast.showTestToast(MainActivity.this, "正在打开微信");
                }
            }

        });

        //检测是否有网络
        mWebView.registerHandler("isConnect", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies "1" when isWifiOrLiuLiang returns true, "2" when it returns false, and
                // "0" when there is no network.
                if (mNetworkConnected.isNetworkConnected()) {
                    if (mNetworkConnected.isWifiOrLiuLiang(MainActivity.this)) {
                        function.onCallBack("1");
                    } else {
                        function.onCallBack("2");
                    }
                } else {
                    function.onCallBack("0");
                }
            }

        });


        //打开扫码页面
        mWebView.registerHandler("scanOneScan", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                // Starts the scanner screen and then waits for a message with what == scanCode
                // whose obj is the scanned text as a String.
                Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == scanCode) {
                            String back = (String) msg.obj;
                            function.onCallBack(back);
                        }
                    }
                };

            }

        });
        //拍照识别
        mWebView.registerHandler("cameraIdentificationResult", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                Intent intent = new Intent(MainActivity.this, PhotoIdentificationActivity.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == photoIdentificationCode) {
                            // The pattern's \s* alternative matches every whitespace run, so
                            // replaceAll removes all spaces, tabs and line breaks. For example,
                            // "ab c\n" becomes "abc" before it is sent to the page.
                            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                            Matcher m = p.matcher((String) msg.obj);
                            String result = m.replaceAll("");
                            function.onCallBack(result);
                        }
                    }
                };

            }

        });

        //生成语音
        mWebView.registerHandler("makeVoiceAndroid", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction function) {
                UtilsLog.getInstance().PrintLog("sdafafsdaee", data);
                // One-element arrays let the Runnable below write values that this method reads
                // afterward.
                final String productId[] = {""};
                final String timeStr[] = {""};
                // runOnUiThread runs the Runnable at once when already on the UI thread and
                // otherwise posts it. The two locals captured below hold whatever the arrays
                // contain at that point.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UtilsLog.getInstance().PrintLog("sdafafsdaee", "111111111");
                            JSONObject jsonObject = new JSONObject(data);
                            productId[0] = jsonObject.getString("productId");
                            timeStr[0] = jsonObject.getString("timeStr");
                            voiceUtils.tape(Commons_URL.getInstance().commitVoice, productId[0] + timeStr[0] + ".wav", productId[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Copied so the anonymous Handler can use them when the voice message arrives
                // later.
                final String finalTimeStr = timeStr[0];
                final String finalProductId = productId[0];
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == voiveCode) {
                            Map map = new HashMap();
                            // The duration is measured from the file named the same way as the
                            // tape() call: path_file + productId + timeStr + ".wav". For productId
                            // "12" and timeStr "345", that gives ".../MyCache/MyVoice12345.wav".
                            map.put("voiceLong", voiceUtils.getVoiceTime(path_file + finalProductId + finalTimeStr + ".wav"));
                            map.put("voiceName", (String) msg.obj);
                            map.put("currentTimeString", finalTimeStr);
                            function.onCallBack(new Gson().toJson(map));
                            UtilsLog.getInstance().PrintLog("sdafafsdaee", new Gson().toJson(map));

                        }
                    }
                };

            }

        });


        //播放语音
        mWebView.registerHandler("playVoice", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction function) {
                UtilsLog.getInstance().PrintLog("sdafafsdaee", data + "rrrrr");
                // Malformed JSON or a missing productId or currentTimeString only logs the error
                // and plays nothing.
                try {
                    UtilsLog.getInstance().PrintLog("sdafafsdaee", data);
                    JSONObject jsonObject = new JSONObject(data);
                    String productId = jsonObject.getString("productId");
                    String currentTimeString = jsonObject.getString("currentTimeString");
                    String voiceName = jsonObject.optString("voiceName");
                    UtilsLog.getInstance().PrintLog("sdafafsdaee", data + "rrrrr");
                    // Builds the local recording name by the same concatenation makeVoiceAndroid
                    // uses.
                    String voicePath = path_file + productId + currentTimeString + ".wav";
                    // The local recording is played only if it resolves to a name in the expected
                    // directory and the file exists. Otherwise the name taken from voiceName is
                    // played.
                    if (isInVoiceDir(voicePath) && new File(voicePath).exists()) {
                        voiceUtils.play(voicePath);
                    } else {
                        // Keeps the text after the last '/'. With no '/' present, lastIndexOf
                        // gives -1, so the substring starts at 0 and the whole voiceName is used.
                        // "files/abc.wav" becomes "abc.wav", played from path_file + "/abc.wav".
                        String vocie = voiceName.substring(voiceName.lastIndexOf("/") + 1, voiceName.length());
                        voiceUtils.play(path_file + "/" + vocie);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UtilsLog.getInstance().PrintLog("sdafafsdaee", e.toString());
                }
            }

        });

        //查看大图
        mWebView.registerHandler("bigPicture", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, PhotoBigActivity.class);
                    Bundle bundle = new Bundle();
                    // The page sends a base64 PNG, optionally with a data-URI prefix. It is
                    // decoded here and passed as a Parcelable Bitmap under "img_src". A failed
                    // decode yields null rather than an exception.
                    bundle.putParcelable("img_src", base64ToBitmap(data));  // 参数依次为：传递关键字，具体的值
                    intent.putExtras(bundle);
                    startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
                } catch (Exception e) {
                    Log.e("safda", e.toString());
                }

            }
        });

        //图片详情
        mWebView.registerHandler("detailImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UtilsLog.getInstance().PrintLog("safda", data);
                try {
                    UtilsLog.getInstance().PrintLog("safdas", data);
                    Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                    // Passes the raw JSON string through unparsed, so DetailActivity is
                    // responsible for reading it.
                    intent.putExtra("detailData", data);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
                } catch (Exception e) {
                    Log.e("safda", e.toString());
                }
            }
        });

        //视频播放
        mWebView.registerHandler("video", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                // The data string is passed unchanged as the video address.
                intent.putExtra("video_url", data);
                MainActivity.this.startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
            }
        });

        //文件打开
        mWebView.registerHandler("openFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // upType 0 opens contentUrl in WebviewActivity, 2 opens a Word document and 3
                    // a PowerPoint document. Any other value does nothing. getInt fails if upType
                    // is missing.
                    JSONObject jsonObject = new JSONObject(data);
                    String contentUrl = jsonObject.getString("contentUrl");
                    int type = jsonObject.getInt("upType");
                    if (type == 0) {
                        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                        intent.putExtra("url", contentUrl);
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
                    } else if (type == 2) {
                        // The local name is the part of contentUrl after its last '/', placed in
                        // pathWord. ".../docs/a.doc" maps to pathWord + "a.doc". An already
                        // downloaded file is opened directly.
                        String path = pathWord + contentUrl.substring(contentUrl.lastIndexOf("/") + 1, contentUrl.length());
                        if (new File(path).exists()) {
                            getWordFileIntent(path);
                        } else {
                            MyDownLoadFile myDownLoadFile = new MyDownLoadFile(MainActivity.this);
                            // The download is handed to MyDownLoadFile together with the type and
                            // the percentage TextView.
                            myDownLoadFile.download(textView, contentUrl, type);
                        }
                    } else if (type == 3) {
                        String path = pathWord + contentUrl.substring(contentUrl.lastIndexOf("/") + 1, contentUrl.length());
                        Log.e("asdfa", "1111111111");
                        Log.e("asdfa", path);
                        if (new File(path).exists()) {
                            getPptFileIntent(path);
                        } else {
                            MyDownLoadFile myDownLoadFile = new MyDownLoadFile(MainActivity.this);
                            myDownLoadFile.download(textView, contentUrl, type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when parsing or opening fails, since it sits outside the try block.
                function.onCallBack("我是安卓返回的值");


            }
        });

        //保存历史记录
        mWebView.registerHandler("saveNewHistory", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // commit() writes synchronously, so a later getHistoryData call returns this
                // value. An unset key is returned as an empty string.
                editor.putString("h5_pageData", data);
                editor.commit();
                function.onCallBack("存储数据成功");
            }
        });


        //获取历史记录
        mWebView.registerHandler("getHistoryData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(sp.getString("h5_pageData", ""));
            }
        });


        //保存个人信息
        mWebView.registerHandler("saveUserMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                editor.putString("h5_UserMessage", data);
                editor.commit();
                // Gson turns the map into {"type":"0"}, the fixed reply after saving the user
                // message.
                Map map = new HashMap();
                map.put("type", "0");
                function.onCallBack(new Gson().toJson(map));
            }
        });


        //获取个人信息
        mWebView.registerHandler("getUserMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(sp.getString("h5_UserMessage", ""));
            }
        });


        //保存用户购买历史
        mWebView.registerHandler("saveUserProductMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                editor.putString("h5_UserProductMessage", data);
                editor.commit();
                // Replies by reading the value back, which after the synchronous commit equals the
                // data just saved.
                function.onCallBack(sp.getString("h5_UserProductMessage", ""));
            }
        });


        //获取用户购买历史
        mWebView.registerHandler("getUserProductMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(sp.getString("h5_UserProductMessage", ""));
            }
        });

        mWebView.registerHandler("saveUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Stores the login info under its own key. No getter for this key is registered in
                // this method.
                editor.putString("h5_LoginInfo", data);
                editor.commit();
                function.onCallBack(sp.getString("h5_LoginInfo", ""));
            }
        });


        //统计日志
        mWebView.registerHandler("writeLog", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UtilsLog.getInstance().PrintLog("dASDF", data);
                // The page always receives an empty-string reply, whether or not the JSON parses.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String info = jsonObject.optString("info");
                    String userName = jsonObject.optString("userName");
                    String company = jsonObject.optString("company");
                    String userId = jsonObject.optString("userId");
                    int type = jsonObject.optInt("type");
                    int operation = jsonObject.optInt("operation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack("");
            }
        });

        //打电话
        mWebView.registerHandler("callMe", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UtilsLog.getInstance().PrintLog("safd445", data);
                // Empty data is ignored. Otherwise the phone field is dialed through openUtils. No
                // reply is sent in either case.
                if (!data.equals("")) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(data);
                        String phone = obj.getString("phone");
                        openUtils.diaLing(phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //清除缓存
        mWebView.registerHandler("delectedCache", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Passing true clears the disk cache files as well as the in-memory cache.
                mWebView.clearCache(true);
                function.onCallBack("清除成功");
            }
        });

        mWebView.registerHandler("getImageBase64", new BridgeHandler() {
            @Override
            public void handler(final String data, final CallBackFunction function) {
                // Writes a bundled image to image_test.png in the app files directory as a
                // full-quality PNG, then reads it back as base64 through ImageUtils.
                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.mipmap.connectionless_icon);
                Bitmap bm = bd.getBitmap();
                String path = getFilesDir()
                        + File.separator + "image_test.png";
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(path);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    String base64 = new ImageUtils().imageToBase64(path);
                    // Removes every whitespace character, including any line breaks in the base64
                    // text, so the data URI below is one unbroken line.
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(base64);
                    String result = m.replaceAll("");
                    // Any exception in the block sends no reply, so the page's callback waits
                    // without an answer.
                    function.onCallBack("data:image/png;base64," + result);
                } catch (Exception e) {

                }

            }

        });
    }


    /**
     * Canonicalizing both paths resolves "." and ".." segments before the comparison. The check
     * accepts a path only if its parent is the directory containing path_file and its name starts
     * with path_file's last segment. For example, ".../MyCache/MyVoice12345.wav" passes, while a
     * productId holding "/" or ".." moves the file to another directory and fails.
     */
    private boolean isInVoiceDir(String path) {
        try {
            File prefix = new File(path_file);
            File base = prefix.getAbsoluteFile().getParentFile().getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return base.equals(target.getParentFile())
                    && target.getName().startsWith(prefix.getName());
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * base64转bitmap
     */
    public Bitmap base64ToBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Strips an optional PNG data-URI prefix before decoding. Base64 failures are caught,
            // and bytes that are not an image make decodeByteArray return null, so callers must
            // handle a null Bitmap.
            string = string.replaceAll("data:image/png;base64,","").trim();
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * bitmap转base64
     */
    public String bitmapToBase64(Bitmap bitmap) {

        // Returns null for a null bitmap. Otherwise the bitmap is encoded as JPEG at quality 100,
        // and Base64.DEFAULT inserts line breaks into the text.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // toByteArray still works after close(), because closing a ByteArrayOutputStream
                // has no effect on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    @SuppressLint("SdCardPath")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UtilsLog.getInstance().PrintLog("asfddsar", requestCode + "--");
        Log.i("requestCode=", "发发发" + requestCode);
        // Branches are chosen by request code and by whether data is null, not by resultCode. A
        // null data posts "0" on the waiting handler so the page learns nothing was picked.
        if (requestCode == IMAGE) {
            if (data != null) {
                Uri originalUri = data.getData(); // 获得文件目录
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the picked image's content URI to a file path through the MediaStore
                // DATA column, then uploads it as an image (type 0).
                Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                doPostFile(path, 0);
            } else {
                Message msg;
                msg = handler.obtainMessage();
                msg.what = takePhotosCode;
                Bundle bundle = new Bundle();
                bundle.putString("backStr", "0");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } else if (requestCode == CAMERA_RESULT) {
            if (data != null) {
                //直接返回了图片的缩略图
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                String path = camareUtil.saveBitmap(MainActivity.this, bitmap);
                doPostFile(path, 0);
            } else {
                Message msg;
                msg = handler.obtainMessage();
                msg.what = takePhotosCode;
                Bundle bundle = new Bundle();
                bundle.putString("backStr", "0");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // Handles the crop result. The cropped bitmap comes back in "data" because crop() asks
            // for return-data.
            if (data != null) {
                UtilsLog.getInstance().PrintLog("asfddsar", "22222222222");
                Bitmap bitmap = data.getParcelableExtra("data");
                String head = camareUtil.saveBitmap(MainActivity.this, bitmap);//保存图片
                Message msg;
                msg = handler.obtainMessage();
                msg.what = takePhotosCode;
                // The base64 text is put in msg.obj, not in the "backStr" bundle entry.
                msg.obj = camareUtil.imageToBase64(head);
                handler.sendMessage(msg);
            }


        } else if (requestCode == takeVideoCode) {
            // Resolves the picked video's URI to a path, closes the cursor and uploads it with
            // type 1, so the reply arrives as takeVideoCode.
            if (data != null) {
                Uri selectedVideo = data.getData();
                String[] filePathColumn = {MediaStore.Video.Media.DATA};
                Cursor cursor = this.getContentResolver().query(selectedVideo,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String videoPath = cursor.getString(columnIndex);
                cursor.close();
                doPostFile(videoPath, 1);
                Log.i("------", "videoPath=  " + videoPath);

            } else {
                Message msg = handler.obtainMessage();
                msg.what = takeVideoCode;
                Bundle bundle = new Bundle();
                bundle.putString("backStr", "0");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code for the camera. It equals photoIdentificationCode, but that one is a
     * Message.what value, so the two are never compared.
     */
    static final int CAMERA_RESULT = 0;

    /**
     * Asks the system crop activity for a square 250 x 250 JPEG with face detection off. The
     * bitmap is returned inline and handled under PHOTO_REQUEST_CUT.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /**
     * Request codes for crop and album. They must differ from CAMERA_RESULT and takeVideoCode,
     * because onActivityResult tells the results apart by these values alone.
     */
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final int IMAGE = 4;

    /**
     * Opens a local Word file in any app that views application/msword. FLAG_ACTIVITY_NEW_TASK
     * starts it in a new task.
     */
    public void getWordFileIntent(String param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/msword");
        startActivity(intent);
    }

    /**
     * Same as getWordFileIntent, but with the PowerPoint MIME type.
     */
    public void getPptFileIntent(String param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history. Only when there is no earlier page does the two-press
        // exit rule apply. Returning true consumes the key in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mWebView != null && mWebView.canGoBack()) {//这个是内置函数当有上一页面的时候，返回true，没有上一页面的时候返回false。
                mWebView.goBack();//方法表示返回上一页面
            } else {
                // Exit needs two presses within 2000 ms. First press at 10,000 with exitTime 0:
                // the gap of 10,000 exceeds 2000, so a toast shows and exitTime becomes 10,000. A
                // press at 11,500 (gap 1,500) exits, while one at 12,500 (gap 2,500) only toasts
                // again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    //如果超过两秒钟按下返回键，那么不退出程序，并Toast提醒用户再按一次。
                    Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * WebViewClient主要帮助WebView处理各种通知、请求等事件的。
     */
    class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);

        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Runs the bridge client's finish handling first, then injects script that calls play() on
         * every video element of the loaded page.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mWebView.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video');for(var i=0;i<videos.length;i++){videos[i].play();}})()");
        }

        /**
         * Overridden without calling super, so load errors produce no action here.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        }
    }

    /**
     * Receives the WeChat authorization result and passes the user profile to the callback stored
     * by userWecharToLogin.
     */
    private class MyWxActionListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
            // Reads the profile fields where the callback is invoked, then moves to the UI thread
            // to build the JSON and answer the page.
            final String unionid = hashMap.get("unionid").toString();
            final String openid = hashMap.get("openid").toString();
            final String country = hashMap.get("country").toString();
            final String nickname = hashMap.get("nickname").toString();
            final String city = hashMap.get("city").toString();
            final String province = hashMap.get("province").toString();
            final String language = hashMap.get("language").toString();
            final String headimgurl = hashMap.get("headimgurl").toString();
            final String sex = hashMap.get("sex").toString();
            // The JSON is built and the callback invoked on the UI thread. The reply contains
            // unionid, openid, country, nickname, city, province, language, headimgurl and sex as
            // strings.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utils_toast = new Utils_Toast();
                    weixinJsonObj = new JSONObject();
                    try {
                        weixinJsonObj.put("unionid", unionid);
                        weixinJsonObj.put("openid", openid);
                        weixinJsonObj.put("country", country);
                        weixinJsonObj.put("nickname", nickname);
                        weixinJsonObj.put("city", city);
                        weixinJsonObj.put("province", province);
                        weixinJsonObj.put("language", language);
                        weixinJsonObj.put("headimgurl", headimgurl);
                        weixinJsonObj.put("sex", sex);
                        wecharCallBack.onCallBack(weixinJsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }


        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Removes the stored account on error or cancel, so the next login starts a fresh
            // authorization. The page's callback is not answered in these cases.
            platform.removeAccount(true);
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            platform.removeAccount(true);
        }
    }


    /**
     * Default bridge handler that accepts messages and does nothing with them.
     */
    class MyHadlerCallBack extends DefaultHandler {
        @Override
        public void handler(String s, CallBackFunction callBackFunction) {
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loads empty content and clears history before detaching the WebView from its parent
            // and destroying it. Removing it from the view tree first keeps the layout from
            // holding a destroyed view.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (handler != null) {
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Activity-level share callbacks only show test toasts.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        utils_toast = new Utils_Toast();
        utils_toast.showTestToast(MainActivity.this, "11111");

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        utils_toast = new Utils_Toast();
        utils_toast.showTestToast(MainActivity.this, "22222");

    }

    @Override
    public void onCancel(Platform platform, int i) {
        utils_toast = new Utils_Toast();
        utils_toast.showTestToast(MainActivity.this, "33333");
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Switches on arg1, not what. Case 1 reads the authorized user's name and gender from the
        // platform's stored data for a toast. Cases 2 and 3 show toasts only.
        switch (msg.arg1) {
            case 1: {
                utils_toast = new Utils_Toast();
                utils_toast.showTestToast(MainActivity.this, "授权登陆成功");
                Platform platform = (Platform) msg.obj;
                String userID = platform.getDb().getUserId();
                String userName = platform.getDb().getUserName();
                String userIcon = platform.getDb().getUserIcon();
                Toast.makeText(this, "用户信息为--" + "用户名：" + userName + "  " + "性别：" + platform.getDb().getUserGender(), Toast.LENGTH_SHORT).show();
            }
            break;
            case 2: {
                utils_toast = new Utils_Toast();
                utils_toast.showTestToast(MainActivity.this, "授权登陆成功");
                Toast.makeText(this, "授权登陆失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case 3: {
                utils_toast = new Utils_Toast();
                utils_toast.showTestToast(MainActivity.this, "授权登陆成功");
            }
        }

        return false;
    }


    /**
     * Uploads a file as multipart with xUtils and reports the outcome on the shared handler. Type
     * 1 means video; any other value means image. Success sends the server's text, while error or
     * cancel sends "0".
     */
    private void doPostFile(String path, int type) {
        RequestParams params;
        if (type == 1) {
            // The upload URL carries a fixed subdir plus the uploadid and session values last
            // parsed from the page.
            params = new RequestParams(Commons_URL.getInstance().commit_H5File_video + "?subdir=dqnfileupload&uploadid=" + uploadid + "&se=" + session);
            File file = new File(path);
            params.addBodyParameter("file", file, "video/*");
        } else {
            params = new RequestParams(Commons_URL.getInstance().commit_H5File_image + "?subdir=dqnfileupload&uploadid=" + uploadid + "&se=" + session);
            File file = new File(path);
            params.addBodyParameter("file", file, "image/*");
        }

        // Sends the WebView's modified user agent so the server sees the same client as the page.
        params.setHeader( "User-Agent",webviewUserAgent);
        // 以multipart方式上传文件
        params.setMultipart(true);
        Log.i("------", "params=  " + params);
        Log.i("------", "params=  " + params);
        // The callbacks read the shared handler field when they fire, so the result reaches
        // whichever handler is current at that moment.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", "resultresult=  " + result);
                // The what code follows the upload type, so the camera and album handlers
                // (takePhotosCode) and the video handler (takeVideoCode) each receive only their
                // own kind.
                Message msg = handler.obtainMessage();
                if (type == 1) {
                    msg.what = takeVideoCode;
                } else {
                    msg.what = takePhotosCode;
                }
                Bundle bundle = new Bundle();
                bundle.putString("backStr", result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unwraps the cause of an UndeclaredThrowableException. The messages are read but
                // not used further.
                if (ex instanceof UndeclaredThrowableException) {
                    Throwable throwable = ((UndeclaredThrowableException) ex).getUndeclaredThrowable();
                    if (throwable != null) {
                        throwable.getMessage();
                    }
                } else {
                    ex.getMessage();
                }
                utils_toast = new Utils_Toast();
                utils_toast.showTestToast(MainActivity.this, "文件视频失败");
                // A failed upload still answers the waiting call, with "0", matching the value
                // sent when nothing was picked.
                Message msg = handler.obtainMessage();
                if (type == 1) {
                    msg.what = takeVideoCode;
                } else {
                    msg.what = takePhotosCode;
                }
                Bundle bundle = new Bundle();
                bundle.putString("backStr", "0");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                utils_toast = new Utils_Toast();
                utils_toast.showTestToast(MainActivity.this, "你取消了视频上传");
                Message msg = handler.obtainMessage();
                if (type == 1) {
                    msg.what = takeVideoCode;
                } else {
                    msg.what = takePhotosCode;
                }
                Bundle bundle = new Bundle();
                bundle.putString("backStr", "0");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onFinished() {
                UtilsLog.getInstance().PrintLog("shang222", "完成222");
            }
        });
    }


}
