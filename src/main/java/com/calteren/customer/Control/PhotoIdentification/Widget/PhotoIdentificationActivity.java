/*
 * Shows a live back-camera preview and turns a new shot or a gallery pick into a JPEG file, then
 * hands that file's Base64 text to MainActivity's handler and closes. Each onResume puts a fresh
 * CameraView into cameraLayout. Its surface callback opens the camera in surfaceCreated, sizes the
 * camera and starts the preview in surfaceChanged, and stops and releases it in surfaceDestroyed;
 * onPause also releases it. The shutter goes through takePicture to the picture callback, which
 * crops the frame to a centred square, turns it 90 degrees and calls detailImage(1, ...); a
 * gallery result is decoded in onActivityResult and goes to detailImage(2, ...). The camera and
 * flag fields are shared by the click handler, the surface callback and the lifecycle methods, so
 * any of them may find the camera null.
 */
package com.calteren.customer.Control.PhotoIdentification.Widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.calteren.customer.Application.MyApplication;
import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.Control.PhotoIdentification.Untils.ImageUtil;
import com.calteren.customer.R;
import com.calteren.customer.Utils.LoadingDialog.Utils_WaitDialog;
import com.calteren.customer.Utils.UtilsLog;
import com.calteren.customer.Utils.Utils_NetworkConnected;
import com.calteren.customer.Utils.Utils_Status;
import com.calteren.customer.Utils.Utils_Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen that captures or picks one photo and passes it on as Base64; the host and customer id are
 * read from the "Host" preferences at creation.
 */
public class PhotoIdentificationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parameter set that surfaceChanged fills and applies; the click handlers read fresh
     * parameters from the camera instead.
     */
    Camera.Parameters parameters;

    private View photo_btn, photoBottomPohotoKuang, photoTopBack,
            find_btn, xiangce_btn, photoTopDeng;
    private ImageView im, photoTopDengImage;
    private Utils_WaitDialog waitDialog;      //等待提示框
    private Utils_NetworkConnected mNetworkConnected;  //判断网络
    private RequestQueue mRequestQueue;  //网络请求队列
    /**
     * Server base read from the "Host" key in onCreate; it is an empty string when that key was
     * never stored.
     */
    String host;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final String SD_PATH = "/sdcard/dskqxt/pic/";
    private static final String IN_PATH = "/dskqxt/pic/";
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    String mCustomerId = "";
    /**
     * True while the torch is off, so the next press of the lamp button turns it on; the shutter
     * also sets it back to true when it switches the flash off.
     */
    private boolean flag = true;  //闪光灯打开关闭
    public ImageUtil imageUtil;
    /**
     * Container that onResume empties and refills with a new CameraView, so one preview surface is
     * attached at a time.
     */
    LinearLayout cameraLayout = null;
    boolean isShow = false;
    Utils_Toast utils_toast = new Utils_Toast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LinearLayout.inflate(this,
                R.layout.activity_photo_identification, null);
        setContentView(view);
        Utils_Status.getInstance().status(this, view);
        //将当前Activity加入到Activity栈
        MyApplication.getInstance().addActivity(this);
        im = (ImageView) findViewById(R.id.im);

        this.waitDialog = new Utils_WaitDialog(this);
        // The editor and the reads below both use the same private "Host" preferences file.
        sp = getSharedPreferences("Host", Activity.MODE_PRIVATE);
        editor = sp.edit();

        this.mRequestQueue = MyApplication.getInstance().getRequestQueue();
        this.mNetworkConnected = new Utils_NetworkConnected(this);
        this.host = sp.getString("Host", "");
        this.mCustomerId = this.sp.getString("CustomerID", "");
        this.imageUtil = new ImageUtil();

        cameraLayout = (LinearLayout) findViewById(R.id.cameraView);
        find_btn = findViewById(R.id.photo_bottom_find_btn);
        xiangce_btn = findViewById(R.id.photo_bottom_xiangce_btn);
        photo_btn = findViewById(R.id.photo_bottom_photo_btn);
        photoBottomPohotoKuang = findViewById(R.id.photo_bottom_photo_kuang);
        photoTopBack = findViewById(R.id.photo_top_back);
        photoTopDeng = findViewById(R.id.photo_top_deng);
        photoTopDengImage = (ImageView) findViewById(R.id.photo_top_deng_image);

        photo_btn.setOnClickListener(this);
        find_btn.setOnClickListener(this);
        xiangce_btn.setOnClickListener(this);
        photoBottomPohotoKuang.setOnClickListener(this);
        photoTopBack.setOnClickListener(this);
        photoTopDeng.setOnClickListener(this);
        UtilsLog.getInstance().PrintLog("svfv1", "0000000000000");
    }

    /**
     * Runs on first start and on every return to the screen. Because onPause released the camera,
     * a new surface view is built here so that its surfaceCreated opens the camera again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled here because the shutter disables the button until a result or a failure
        // arrives.
        photo_btn.setEnabled(true);
        // Removing the old view ends its surface; its surfaceDestroyed then finds the camera
        // already null after onPause, and the resulting exception is swallowed there.
        cameraLayout.removeAllViews();
        cameraView = new CameraView(this);
        // Registers the surface callback before the view is attached, so the callback receives
        // surfaceCreated.
        cameraView.getCameraFouce();
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cameraLayout.addView(cameraView, vp);
        isShow = true;
    }

    /* 用来实现聚焦的函数 */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        // Called once per autoFocus request from surfaceChanged; on success the focus run is
        // cancelled, and on failure only a log line is written.
        public void onAutoFocus(boolean success, Camera cam) {
            if (success) {
                cam.cancelAutoFocus();

                Log.i("TAG", "myAutoFocusCallback:success...");

            } else {
                Log.i("TAG", "myAutoFocusCallback: " + "" + "失败了...");
            }

        }
    };

    /**
     * Dispatches the shutter, gallery, back and lamp buttons; the bottom frame view is registered
     * as a listener but has no case here, so its clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_bottom_photo_btn:
                // Any exception in this case, such as a null camera after a failed open, ends in
                // the empty catch below; if takePicture itself throws, the button stays enabled.
                try {
                    //点击拍照的事件，调用takePicture方法
                    //第一个参数：按下快门的时候调用
                    //第二个参数：获取原始图片
                    //第三个参数：获取压缩的图片
                    camera.takePicture(null, null, this.picture);
                // Disabled so a second tap cannot call takePicture before the picture callback has
                // run; it comes back in onResume or in the callback's failure path.
                photo_btn.setEnabled(false);

                Camera.Parameters parameter = camera.getParameters(); //获取camera的parameter

                    // On a camera with no flash modes the method returns here, and the lamp state
                    // and icon stay as they were.
                    if (parameter.getSupportedFlashModes() == null) {
                        return;
                    }

                    // If the torch was on, the flash is switched off after the shot is requested,
                    // flag returns to true and the icon goes back to the one shown while flag is
                    // true.
                    if (!parameter.getFlashMode().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameter);
                        flag = true;
                        photoTopDengImage.setImageResource(R.mipmap.kaiqi_shanguangdeng);
                    }
                } catch (Exception e) {
                }
                break;
            // Asks any app that handles ACTION_PICK for an image; the answer arrives in
            // onActivityResult under PHOTO_REQUEST_GALLERY.
            case R.id.photo_bottom_xiangce_btn:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                break;

            // Closes with the same fade pair that onBackPressed and onKeyDown use.
            case R.id.photo_top_back:
                finish();
                overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
                break;
            case R.id.photo_top_deng:
                try {
                    if (flag) {  //打开闪光灯
                        // If the surface never produced a camera, the lamp opens one itself and
                        // starts a preview on it so the torch can light.
                        if (camera == null) {
                            camera = Camera.open();
                        }
                        camera.startPreview();
                        Camera.Parameters parameter = camera.getParameters(); //获取camera的parameter

                        if (parameter.getSupportedFlashModes() == null) {
                            return;
                        }

                        // Switches on only when the current mode is not already torch; flag and
                        // the icon change only in that case, so a camera that is already lit
                        // leaves flag true.
                        if (!parameter.getFlashMode().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameter);
                            flag = !flag;
                            photoTopDengImage.setImageResource(R.mipmap.guanbi_shanguangdeng);
                            photo_btn.setEnabled(true);
                        }
                    } else {  //关闭闪光灯
                        // Turning off relies on the camera field being set; if onPause has already
                        // nulled it, the call throws and ends in the empty catch.
                        Camera.Parameters parameter = camera.getParameters(); //获取camera的parameter

                        if (parameter.getSupportedFlashModes() == null) {
                            return;
                        }

                        if (!parameter.getFlashMode().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameter);
                            flag = !flag;
                            photoTopDengImage.setImageResource(R.mipmap.kaiqi_shanguangdeng);
                            photo_btn.setEnabled(true);
                        }
                    }
                } catch (Exception e) {
                }

                break;
        }
    }

    /**
     * Handles only the gallery request and ignores resultCode; a cancelled pick returns no data
     * and does nothing.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (this.getContentResolver() != null) {
                        ContentResolver cr = this.getContentResolver();
                        // Decodes the full-size stream in one pass and sends it down the gallery
                        // path of detailImage. A missing file is logged, and any other failure
                        // reaches the outer catch, which shows a retry toast.
                        try {
                            InputStream in = cr.openInputStream(uri);
                            Bitmap picked = BitmapFactory.decodeStream(in);
                            in.close();
                            detailImage(2, picked);
                        } catch (FileNotFoundException e) {
                            Log.e("Exception", e.getMessage(), e);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // The picked picture could not be read or saved.
            utils_toast.showTestToast(this, "图片读取失败，请重试");
        }

        // The base class is called after handling, whether or not the pick succeeded.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Surface that hosts the preview; it holds no camera of its own and works only through the
     * activity's camera field.
     */
    class CameraView extends SurfaceView {
        private SurfaceHolder holder = null;

        public CameraView(Context context) {
            super(context);
            holder = this.getHolder();
        }

        /**
         * Ties the camera to the surface's lifecycle: surfaceCreated opens it, surfaceChanged
         * configures it and starts the preview, and surfaceDestroyed stops and releases it.
         */
        private void getCameraFouce() {
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // No camera when surfaceCreated failed to open it.
                    if (camera == null) {
                        return;
                    }
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                    Display display = wm.getDefaultDisplay();

                    parameters = camera.getParameters();
                    parameters.setPictureFormat(ImageFormat.JPEG);//设置照片格式
                    parameters.setJpegQuality(100);
                    List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                    // The picture size is the first entry the camera reports whose longer side is
                    // at least the display's longer side. For a 1080 by 1920 display m is 1920,
                    // and a list starting with 4000x3000 picks 4000x3000 even if 1920x1080 comes
                    // later. If no size is large enough, or m is 0, the camera keeps its default.
                    int m = Math.max(display.getWidth(), display.getHeight());
                    if (m > 0) {
                        for (int i = 0, n = sizes.size(); i < n; i++) {
                            if (m <= Math.max(sizes.get(i).width, sizes.get(i).height)) {
                                parameters.setPictureSize(sizes.get(i).width, sizes.get(i).height);
                                break;
                            }
                        }
                    }

                    // The preview size follows the same rule, with m recomputed from the same
                    // display.
                    List<Camera.Size> sizes_r = parameters.getSupportedPreviewSizes();

                    m = Math.max(display.getWidth(), display.getHeight());

                    if (m > 0) {
                        for (int i = 0, n = sizes_r.size(); i < n; i++) {
                            if (m <= Math.max(sizes_r.get(i).width, sizes_r.get(i).height)) {
                                parameters.setPreviewSize(sizes_r.get(i).width, sizes_r.get(i).height);
                                break;
                            }
                        }
                    }

                    camera.cancelAutoFocus();//先要取消掉进程中所有的聚焦功能

                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                    // The focus mode above is only written into the parameters object and takes
                    // effect at setParameters below. An exception from autoFocus is swallowed, so
                    // the parameters are still applied and the preview still starts.
                    try {
                        camera.autoFocus(autoFocusCallback/* 要实现聚焦必须把这个加上 */);
                    } catch (Exception e) {
                    }

                    camera.setParameters(parameters);// 设置相机参数
                    camera.startPreview();// 开启预览
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        // Opens the first back-facing camera for this surface.
                        camera = Camera.open();
                        // The preview is rotated 90 degrees for the portrait layout; the captured
                        // JPEG is not, which is why the picture callback rotates its bitmap.
                        camera.setDisplayOrientation(90);
                        camera.setPreviewDisplay(holder);
                    } catch (Exception e) {
                        // On any failure the half-opened camera is released and the field is left
                        // null, which the other camera users check for or catch.
                        if (camera != null) {
                            camera.release();
                        }
                        camera = null;
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    try {

                        // Throws, and the exception is ignored, when onPause has already released
                        // the camera and set it to null.
                        camera.stopPreview();//停掉预览

                        camera.release();//释放摄像头

                        camera = null;

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Single camera handle shared by the surface callback, the click handlers, the picture
     * callback and onPause; it is null whenever no camera is open.
     */
    private Camera camera = null;
    private CameraView cameraView = null;

    /**
     * 拍照后，图片回调事件，返回图片的byte数据
     */
    private Camera.PictureCallback picture = new Camera.PictureCallback() {
        // Receives the JPEG bytes once per takePicture call; the camera argument shadows the field
        // and is the one restarted on failure.
        public void onPictureTaken(byte[] data, Camera camera) {
            UtilsLog.getInstance().PrintLog("paizhao", "huidiao-----------");
            // The bytes are first written to a fixed file and decoded back from it, so each shot
            // overwrites the previous one there.
            File mFile = new File("/sdcard/photo.png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mFile);
                try {
                    fos.write(data);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    FileInputStream fis = new FileInputStream(mFile.getAbsolutePath());
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                    // The bitmap passes through ImageUtil.saveBitmap and getimage before cropping;
                    // bmap is the bitmap that gets cropped.
                    String imgCachePath = imageUtil.saveBitmap(PhotoIdentificationActivity.this, bitmap);
                    Bitmap bmap = imageUtil.getimage(PhotoIdentificationActivity.this, imgCachePath);
                    // The side of the square crop is the shorter side, centred. For a 1600 by 1200
                    // bitmap, w is 1200, wX is 200 and wY is 0, giving a 1200 by 1200 square that
                    // starts at x 200.
                    int w;
                    if (bmap.getWidth() >= bmap.getHeight()) {
                        w = bmap.getHeight();
                    } else {
                        w = bmap.getWidth();
                    }
                    int wX = (bmap.getWidth() - w) / 2;
                    int wY = (bmap.getHeight() - w) / 2;

                    //旋转
                    Matrix matrix = new Matrix();
                    matrix.setRotate(90);
                    // The matrix turns the square 90 degrees as it is copied, matching the preview
                    // rotation set in surfaceCreated; the filter flag smooths the result.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bmap, wX, wY, w, w, matrix, true);
                    PhotoIdentificationActivity.this.detailImage(1, rotatedBitmap);
                } catch (OutOfMemoryError ex) {
                    // A frame too large to decode or copy ends here with only a log line; the
                    // button stays disabled and the preview stays stopped until the screen
                    // resumes.
                    Log.e("sfsfa", ex.toString());
                }

            } catch (Exception error) {

                // Reached when the fixed file cannot be opened or another exception escapes;
                // errors while writing or closing the file are handled inside and do not reach
                // here.
                error.printStackTrace();
                // The shot is lost: the preview and the shutter come back, and the user is told.
                camera.startPreview();
                photo_btn.setEnabled(true);
                utils_toast.showTestToast(PhotoIdentificationActivity.this, "拍照失败，请重试");
            }

        }
    };

    /**
     * Turns a bitmap into a JPEG file and forwards its Base64 text. isCamera 1 writes the already
     * cropped shot as it is, 2 first passes a gallery bitmap through ImageUtil, and any other
     * value writes nothing. The screen closes only when a path was produced and MainActivity has
     * an instance; otherwise it stays open and nothing is sent.
     */
    public void detailImage(int isCamera, Bitmap bitmap) {
        if (imageUtil != null) {
            String path = null;
            if (isCamera == 1) {
                path = saveBitmap(this, bitmap);
                UtilsLog.getInstance().PrintLog("svfv1", "1111111111111111");
            } else if (isCamera == 2) {
                String imgCachePath = imageUtil.saveBitmap(this, bitmap);
                Bitmap bmap = imageUtil.getimage(this, imgCachePath);
                path = saveBitmap(this, bmap);
                Log.e("safda", "11111111111");
                Log.e("safda", path);
            }
            if (path != null) {
                Log.e("safda", "22222222222");
                Log.e("safda", path);
                if (null != MainActivity.getInstance()) {
                    // The message carries MainActivity's photoIdentificationCode in what, and in
                    // obj the Base64 string, or null if the file could not be read.
                    Message m = MainActivity.getInstance().handler.obtainMessage();
                    m.what = MainActivity.getInstance().photoIdentificationCode;
                    m.obj = imageToBase64(path);
                    MainActivity.getInstance().handler.sendMessage(m);
                    finish();
                }
            }
        }
    }

    /**
     * A random UUID gives each saved picture a new name, so no earlier file is overwritten.
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under SD_PATH when external storage is mounted,
     * otherwise under the app's files directory plus IN_PATH, and returns the file's absolute
     * path. An IOException yields null, which detailImage treats as nothing to send.
     */
    public String saveBitmap(Context mContext, Bitmap bitmap) {
        String path = null;
        //如果手机已插入sd卡
        String state_path = Environment.getExternalStorageState();
        if (state_path.equals(Environment.MEDIA_MOUNTED)) {
            path = SD_PATH;
        } else {
            File rootFile = mContext.getApplicationContext().getFilesDir();
            path = rootFile.getAbsolutePath() + IN_PATH;
        }
        try {
            // Parent directories are created on first use; createNewFile runs only for a name that
            // does not exist yet, which the UUID makes the usual case.
            File dirFile = new File(path + generateFileName() + ".jpg");
            if (!dirFile.exists()) {
                dirFile.getParentFile().mkdirs();
                dirFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(dirFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            path = dirFile.getAbsolutePath();
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 上传图片
     */
    private void doPost(String filePath, final int index) {
        waitDialog.showDialog();//加载提示框
        RequestParams params = new RequestParams(host + Commons_URL.getInstance().photo_imag);
        params.setMultipart(true);
        params.addParameter("file", new File(filePath));
        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        UtilsLog.getInstance().PrintLog("svfv1", "onSuccess: " + result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                waitDialog.dismissDialog();//加载提示框
                                editor.putString("PhotoData", result);
                                editor.commit();
                            } else {
                                waitDialog.dismissDialog();//加载提示框
                                if (mNetworkConnected.isNetworkConnected()) {
                                    utils_toast.showTestToast(PhotoIdentificationActivity.this,"上传图片失败");
                                } else {
                                    utils_toast.showTestToast(PhotoIdentificationActivity.this,"上传图片失败,请确认网络已连接");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            waitDialog.dismissDialog();//加载提示框
                        }
                        if (!mNetworkConnected.isNetworkConnected()) {
                            utils_toast.showTestToast(PhotoIdentificationActivity.this,"请确认网络已连接");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        utils_toast.showTestToast(PhotoIdentificationActivity.this,"上传图片失败");
                        waitDialog.dismissDialog();//加载提示框
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        waitDialog.dismissDialog();//加载提示框
                    }

                    @Override
                    public void onFinished() {
                        waitDialog.dismissDialog();//加载提示框
                    }
                }
        );
    }

    /**
     * Reads the whole file into one buffer sized by available() and returns its Base64 text; an
     * empty path or an IOException returns null. Base64.DEFAULT inserts line breaks, so the text
     * holds a newline every 76 characters.
     */
    public String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            data = new byte[is.available()];
            is.read(data);
            // 对字节数组Base64编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The back action leaves with the fade animation pair instead of the default transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
    }

    /**
     * Releasing here lets the next onResume reopen the camera through a new surface. Setting the
     * field to null makes the later surfaceDestroyed call fail inside its empty catch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();    //释放照相机
            camera = null;
        }
    }

    //监听手机返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the down event of the back key, with the same finish and fade, and consumes
        // it, so onBackPressed is not reached from the key; other keys fall through to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests a garbage collection after the base teardown; the runtime may ignore the request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();//用户动态释放
    }
}
