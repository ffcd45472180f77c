/*
 * A camera-based code scanner that shows a live preview with an animated scan line and hands each
 * decoded text to ScanUtils. onResume creates a CameraManager and starts thread_Camera either at
 * once, if a surface already exists, or from surfaceCreated. That thread opens the camera,
 * computes the crop rectangle and posts OK to mHandler. On the fragment's looper, mHandler then
 * builds the CaptureActivityHandler, which drives decoding and delivers results to handleDecode.
 * onPause and closeCamera first wait for thread_Camera, then stop the decode handler and close the
 * camera. The static instance and the public getters expose the fragment, its decode handler,
 * camera manager and crop rectangle to other classes. A toggle button flips the shared
 * "scan_iscollect" preference, as in Fragment_Input.
 */
package com.calteren.customer.Control.ScanCode.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.zxing.Result;
import com.calteren.customer.Application.MyApplication;
import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Control.ScanCode.Manager.MScan_Intent;
import com.calteren.customer.Control.ScanCode.Manager.ScanUtils;
import com.calteren.customer.Control.ScanCode.Zxing.camera.CameraManager;
import com.calteren.customer.Control.ScanCode.Zxing.utils.BeepManager;
import com.calteren.customer.Control.ScanCode.Zxing.utils.CaptureActivityHandler;
import com.calteren.customer.Control.ScanCode.Zxing.utils.InactivityTimer;
import com.calteren.customer.R;
import com.calteren.customer.Utils.UtilsLog;
import com.calteren.customer.Utils.Utils_LogManager;
import com.calteren.customer.Utils.Utils_NetworkConnected;
import com.calteren.customer.Utils.Utils_Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Fragment_Scan extends Fragment implements SurfaceHolder.Callback {
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    private View view;
    private MScan_Intent mIntent;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Commons_URL mCommonsURL;
    private boolean isCollect = false;

    private View btn_collect;//记住密码按钮
    private ImageView collect_image;
    private TextView collect_text;
    private RequestQueue mRequestQueue = MyApplication.getInstance().getRequestQueue();
    private Utils_NetworkConnected mNetworkConnected;


    //提示信息
    private final int STATE_DETAIL=10;
    /**
     * These are 10 to 12 so they stay distinct from ERROR (1) and OK (2) in mHandler.
     */
    private final int STATE_SEARCHRESULT=11;
    private final int STATE_NOCOMPLETE=12;
    private Utils_LogManager mLog;

    private CameraManager cameraManager;
    /**
     * Null until mHandler processes OK, and reset to null in onResume and during teardown.
     * restartPreviewAfterDelay checks it before use.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private String code_type="";
    /**
     * Holds the last decoded text; handleDecode sets it, and the STATE_DETAIL branch of mHandler
     * reads it.
     */
    private String strResult;
    private SurfaceView scanPreview = null;
    private ImageView image_hide;
    /**
     * This handler hides image_hide 800 ms after initView schedules message 0.
     */
    private Handler handler_hide = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                image_hide.setVisibility(View.GONE);
            }
        }
    };
    private final int ERROR = 1;
    private final int OK = 2;
    /**
     * Stays null until initCrop runs after the camera opens, so getCropRect returns null before
     * that.
     */
    private Rect mCropRect = null;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to decide whether to open
     * the camera now or wait for the surface callback.
     */
    private boolean isHasSurface = false;
    /**
     * The last camera-opening thread; waitForCamera joins it so teardown never races openDriver.
     */
    private thread_Camera cameraThread;
    Utils_Toast utils_toast = new Utils_Toast();


    // 单例对象
    public static Fragment_Scan instance;

    public static Fragment_Scan getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog = new Utils_LogManager(getContext());
        instance = this;

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            mLog.Log_D("[(ScanActivity)Fragment_Scan]--null");
            view = inflater.inflate(R.layout.scan_fragment_scan, container, false);
        } catch (InflateException e) {
        }

        initView(view);
        return view;
    }


    private void initView(View view) {
        mIntent = new MScan_Intent(getContext());
        mCommonsURL = Commons_URL.getInstance();
        sp = getContext().getSharedPreferences("Host", Context.MODE_PRIVATE);
        editor = sp.edit();
        mNetworkConnected = new Utils_NetworkConnected(getContext());
        scanPreview = (SurfaceView) view.findViewById(R.id.scan_scan_preview);
        scanContainer = (RelativeLayout) view.findViewById(R.id.scan_scan_container);
        scanCropView = (RelativeLayout) view.findViewById(R.id.scan_scan_crop_view);
        scanLine = (ImageView) view.findViewById(R.id.scan_scan_line);
        image_hide = (ImageView) view.findViewById(R.id.image_hide);
        btn_collect = view.findViewById(R.id.scan_remember_password_button);
        collect_image = (ImageView) view.findViewById(R.id.scan_remember_password_img);
        collect_text = (TextView) view.findViewById(R.id.scan_remember_password_text);
        // Message 0 is handled by handler_hide, which hides image_hide after the 800 ms delay.
        handler_hide.sendEmptyMessageDelayed(0, 800);
        inactivityTimer = new InactivityTimer((Activity) view.getContext());
        beepManager = new BeepManager((Activity) view.getContext());
        // The scan line moves from the top of its parent down 90% of the parent's height in 3500
        // ms. A repeat count of -1 makes it repeat forever, and RESTART jumps it back to the top
        // each time.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(3500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(mAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
        btn_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling works from the stored value, not the field: stored true becomes false,
                // the button turns grey, and false is committed.
                isCollect = sp.getBoolean("scan_iscollect", false);
                isCollect = !isCollect;
                UtilsLog.getInstance().PrintLog("grtha", "1111111111111111");
                UtilsLog.getInstance().PrintLog("grtha", isCollect + "111111111111111");
                if (isCollect) {
                    collect_text.setTextColor(getResources().getColor(R.color.c_ffffff));
                    collect_image.setImageResource(R.mipmap.gouxuan);
                    editor.putBoolean("scan_iscollect", true);
                    editor.commit();
                } else {
                    collect_text.setTextColor(getResources().getColor(R.color.c_999999));
                    collect_image.setImageResource(R.mipmap.wei_gouxuan);
                    editor.putBoolean("scan_iscollect", false);
                    editor.commit();
                }
            }
        });
        // A fresh CameraManager is created on each resume, after the previous one was closed in
        // onPause. Clearing handler lets initCamera post OK so a new decode handler is built.
        cameraManager = new CameraManager(view.getContext());
        handler = null;
        if (isHasSurface) {
            cameraThread = new thread_Camera(scanPreview.getHolder());
            cameraThread.start();
        } else {
            // With no surface yet, the camera opens only once surfaceCreated fires on this
            // callback.
            scanPreview.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The wait comes first, so a camera still opening on thread_Camera finishes before
        // closeDriver runs, and its pending OK is dropped.
        waitForCamera();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        cameraManager.stopPreview();
        // The callback is removed only while no surface exists, matching the case where onResume
        // added it.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        UtilsLog.getInstance().PrintLog("werwqeweqr", "11111111111111111");
        super.onPause();
    }


    /**
     * The same teardown as onPause without the lifecycle call. The camera stays closed until a
     * later onResume opens it again.
     */
    public void closeCamera() {
        waitForCamera();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        cameraManager.stopPreview();
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Shuts the InactivityTimer down when the view goes away; onPause only pauses it.
        inactivityTimer.shutdown();
        super.onDestroyView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            mLog.Log_E("*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag stops a second surfaceCreated from starting another camera thread while the
        // surface is still marked present.
        if (!isHasSurface) {
            isHasSurface = true;
            cameraThread = new thread_Camera(holder);
            cameraThread.start();
        }
    }

    /**
     * Waits for a camera that thread_Camera is still opening, and drops its OK, so that the
     * teardown that follows closes it and no decode handler is made after it.
     */
    private void waitForCamera() {
        // join has no timeout, so the calling thread blocks until openDriver and initCrop have
        // returned.
        if (cameraThread != null) {
            try {
                cameraThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mHandler.removeMessages(OK);
    }

    /**
     * Opens the camera off the calling thread through initCamera, and results reach the main
     * looper only through mHandler messages.
     */
    class thread_Camera extends Thread {
        SurfaceHolder surfaceHolder;

        public thread_Camera(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void run() {
            super.run();
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface instead of using the
        // destroyed one.
        isHasSurface = false;
    }

    /**
     * Each result marks activity for the inactivity timer and plays the beep and vibration before
     * the text is routed.
     */
    public void handleDecode(final Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        rawResult.getBarcodeFormat().toString();
        strResult = rawResult.getText();

        // For text containing "static/html5/AppDownload.html", only the part between the first and
        // second '?' is passed on. For example, ".../AppDownload.html?id=5" passes "id=5". Without a
        // '?' the whole text is passed on.
        if (strResult.length()>4){
            UtilsLog.getInstance().PrintLog("gggggggsfsqqq",strResult.substring(0,4));
            UtilsLog.getInstance().PrintLog("gggggggsfsqqq",strResult);
            if (strResult.contains("static/html5/AppDownload.html")){
                    String[] parts = strResult.split("[?]");
                    new ScanUtils(getContext()).isHttpProduct(parts.length > 1 ? parts[1] : strResult);
            }else {
                new ScanUtils(getContext()).isHttpProduct(strResult);
            }
        }else {
            new ScanUtils(getContext()).isHttpProduct(strResult);
        }
    }


    /**
     * This runs on thread_Camera. A null holder throws there and ends the thread without posting
     * ERROR. An already open camera returns early, so no second OK and no second decode handler is
     * produced.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // OK is posted rather than building the decode handler here, so CaptureActivityHandler
            // is constructed on mHandler's looper instead of the camera thread.
            if (handler == null) {
                Message msgOK = new Message();
                msgOK.what = OK;
                mHandler.sendMessage(msgOK);
            }
            // initCrop runs only after openDriver succeeds, because it reads the camera
            // resolution.
            initCrop();
        } catch (IOException ioe) {
            Message msgERROR = new Message();
            msgERROR.what = ERROR;
            mHandler.sendMessage(msgERROR);
        } catch (RuntimeException e) {
            Message msgERROR = new Message();
            msgERROR.what = ERROR;
            mHandler.sendMessage(msgERROR);
        }

    }

    /**
     * Created with the fragment, so its messages run on the looper of the thread that constructed
     * the fragment, not on thread_Camera.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // STATE_DETAIL opens the detail page with the last decoded text and code_type.
                case STATE_DETAIL:
                    mIntent.IntentToDetail(strResult,code_type);
                    break;
                case STATE_SEARCHRESULT:
                    break;
                case STATE_NOCOMPLETE:
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sdf.format(new Date(System.currentTimeMillis()));
                    break;
                case ERROR:
                    displayFrameworkBugMessageAndExit();
                    break;
                case OK:
                    // 创建并启动界面预览线程（768 为解码模式）
                    handler = new CaptureActivityHandler(Fragment_Scan.this, cameraManager, 768);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The OK button and cancel listeners do nothing beyond dismissing the dialog, so the fragment
     * stays open with no camera preview.
     */
    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Camera error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    /**
     * Asks the decode handler to restart the preview after delayMS milliseconds; while handler is
     * null, the call does nothing.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    private void initCrop() {
        // Resolution x and y are swapped here into width and height. The rectangle built below
        // uses only the crop view's own position and size.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;

        /*獲取布局中掃描框的位置信息*/
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // getLocationInWindow counts from the window's top, so the status bar height is
        // subtracted. For example, a window y of 300 with a 75 px status bar gives a top of 225.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /*获取布局容器的宽高*/
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        /*计算最终截取的矩形的左上角顶点x坐标*/
        int x = cropLeft;

        /*计算最终截取的矩形的左上角顶点y坐标*/
        int y = cropTop;

        /*计算最终截取的矩形的宽度*/
        int width = cropWidth;

        /*计算最终截取的矩形的高度*/
        int height = cropHeight;

        /*生成最终的截取的矩形*/
        mCropRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * Reads the framework's internal status_bar_height dimension id by reflection and resolves it
     * to pixels. Any failure returns 0, and initCrop then uses the raw window y.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any Volley requests tagged "orderMarkStringRequest" that are still queued in the
        // shared application queue.
        mRequestQueue.cancelAll("orderMarkStringRequest");
        System.gc();
    }
}
