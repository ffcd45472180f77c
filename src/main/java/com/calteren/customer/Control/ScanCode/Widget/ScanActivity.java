/*
 * Runs a barcode screen with two fragments, live camera scan and typed entry, in one container,
 * and bottom tabs that swap them and restyle each tab's colour and icon. A third tab opens the
 * gallery and decodes the chosen image with ZXing. The collection and history tabs, and successful
 * image decodes, send a message with what set to scanCode to MainActivity's handler and then
 * finish this screen. A background decode reports failure back through mHandler on the main
 * thread. A global layout listener pads the content view by the keyboard height so typed input
 * stays visible.
 */
package com.calteren.customer.Control.ScanCode.Widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mob.MobSDK;
import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.Control.ScanCode.Fragment.Fragment_Input;
import com.calteren.customer.Control.ScanCode.Fragment.Fragment_Scan;
import com.calteren.customer.Control.ScanCode.Manager.MScan_Intent;
import com.calteren.customer.Control.ScanCode.Manager.ScanUtils;
import com.calteren.customer.Control.ScanCode.Zxing.decode.RGBLuminanceSource;
import com.calteren.customer.R;
import com.calteren.customer.Utils.Utils_LogManager;
import com.calteren.customer.Utils.Utils_ScreenManager;
import com.calteren.customer.Utils.Utils_Status;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Keeps a static reference to the last instance created so other classes can reach it through
 * getInstance.
 */
public class ScanActivity extends BaseActivity {
    //全局
    private FragmentTransaction ft;
    /**
     * Used to switch between fScan and fInput; both live in R.id.scan_framelayout and only their
     * visibility changes.
     */
    private FragmentManager fm;
    /**
     * The "Host" preferences file holds both the saved host and the "scan_iscollect" flag that
     * drives the checkbox style on both fragments.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Fragment_Scan fScan;
    private Fragment_Input fInput;
    /**
     * Written by the background image decode and by getData_Detail, and read by the STATE_DETAIL
     * branch of mHandler; the handler's own local strResult hides this field inside handleMessage.
     */
    private String strResult;

    private Utils_LogManager mLog;
    private MScan_Intent mIntent;
    /**
     * Set in onCreate, so after a second ScanActivity is created getInstance returns the newer
     * one.
     */
    private static ScanActivity instance;
    private Commons_URL mCommonsURL;
    /**
     * Read once from preferences in onCreate; stays an empty string when no "Host" entry was
     * saved.
     */
    private String host = "";
    /**
     * These what-codes share one number space with STATE_OK and STATE_ERR, so each value must stay
     * distinct for mHandler's switch to route correctly.
     */
    private final int STATE_DETAIL = 10;
    private final int STATE_SEARCHRESULT = 11;
    private final int STATE_NOCOMPLETE = 12;
    /**
     * Filled by the background decode from the barcode format ("code_tiaoma", "code_qr" or
     * "code_extra") and passed with strResult in the STATE_DETAIL branch.
     */
    private String code_type = "";
    private final int STATE_OK = 1;
    private final int STATE_ERR = 2;

    //控件
    @ViewInject(R.id.scan_top_history)
    private LinearLayout btn_history;
    @ViewInject(R.id.scan_top_back)
    private LinearLayout btn_back;
    @ViewInject(R.id.scan_top_title)
    private TextView topTitleText;
    @ViewInject(R.id.scan_bottom_scan)
    private TextView btn_scan;
    @ViewInject(R.id.scan_bottom_input)
    private TextView btn_input;
    @ViewInject(R.id.scan_bottom_distinguish)
    private TextView btn_distinguish;
    @ViewInject(R.id.scan_bottom_collect)
    private TextView btn_collext;

    //识别二维码
    private static final int REQUEST_CODE = 1;
    /**
     * Set in onActivityResult and read again by the background decode thread, so a later pick can
     * change what that thread decodes.
     */
    String photo_path;
    ProgressDialog mProgress;
    /**
     * Overwritten by every scanningImage call, including the one on the main thread and the one on
     * the background thread.
     */
    Bitmap scanBitmap;

    /**
     * Returns null until onCreate has run for the first time.
     */
    public static ScanActivity getInstance() {
        return instance;
    }

    /**
     * Loads the saved host before initView so the preferences and editor exist before any click
     * handler or onResume reads them, then wires the five bottom and top buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定布局
        View view = LayoutInflater.from(this).inflate(R.layout.activity_scan, null);
        //获得本界面实例
        instance = this;
        //读取 Host
        sp = getSharedPreferences("Host", MODE_PRIVATE);
        host = sp.getString("Host", "");
        editor = sp.edit();
        //初始化
        initView(view);

        //点击回退
        Click_Back();
        //点击历史
        Click_History();

        //点击扫一扫
        Click_Scan();

        //点击输入条码
        Click_Input();

        //识别图片
        Click_Distinguish();
    }

    /**
     * setContentView must come before x.view().inject(this), because injection looks up the
     * annotated views in the layout that is already set.
     */
    private void initView(View view) {
        //设置布局内容
        setContentView(view);
        //透明化状态栏
        Utils_Status.getInstance().status(this, view);
        //初始化注解框架
        x.view().inject(this);

        //管理所有Activity
        Utils_ScreenManager.getScreenManager().pushActivity(this);

        //初始化
        mLog = new Utils_LogManager(this);
        // MScan_Intent receives this activity and is used for the back navigation and the move to
        // the detail screen.
        mIntent = new MScan_Intent(this);

        //扫一扫／输入条码Fragment管理
        fm = getSupportFragmentManager();
        fScan = new Fragment_Scan();
        fInput = new Fragment_Input();

        mCommonsURL = Commons_URL.getInstance();

        // fInput is added and hidden before fScan is added, so on first show only the scan
        // fragment is visible and the tab handlers can switch views with hide and show alone.
        ft = fm.beginTransaction();
        ft.add(R.id.scan_framelayout, fInput);
        ft.hide(fInput);
        ft.add(R.id.scan_framelayout, fScan);
        ft.commit();

        topTitleText.setText("扫一扫");

        //获取视图最外层View
        final View decorView = getWindow().getDecorView();
        //需要上移的View
        final View contentView = findViewById(android.R.id.content);
        //给View添加全局的布局监听器
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener(decorView, contentView));

        // The collection tab highlights itself, dims the other three, and forwards to
        // MainActivity. If MainActivity has no live instance, only the tab styling changes and
        // this screen stays open.
        btn_collext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_collext.setTextColor(getResources().getColor(R.color.c_ffffff));
                btn_input.setTextColor(getResources().getColor(R.color.c_999999));
                btn_scan.setTextColor(getResources().getColor(R.color.c_999999));
                btn_distinguish.setTextColor(getResources().getColor(R.color.c_999999));
                Drawable img_choose = getResources().getDrawable(R.mipmap.shoucangjia_anxia);
                img_choose.setBounds(0, 0, img_choose.getMinimumWidth(), img_choose.getMinimumHeight());
                btn_collext.setCompoundDrawables(null, img_choose, null, null);
                Drawable img_off = getResources().getDrawable(R.mipmap.saomiaotiaoma2);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                btn_scan.setCompoundDrawables(null, img_off, null, null);
                Drawable img_off2 = getResources().getDrawable(R.mipmap.shurutiaoma2);
                img_off2.setBounds(0, 0, img_off2.getMinimumWidth(), img_off2.getMinimumHeight());
                btn_input.setCompoundDrawables(null, img_off2, null, null);
                Drawable img_off3 = getResources().getDrawable(R.mipmap.shibietupian2);
                img_off3.setBounds(0, 0, img_off3.getMinimumWidth(), img_off3.getMinimumHeight());
                btn_distinguish.setCompoundDrawables(null, img_off3, null, null);

                //跳转到搜藏夹
                if (MainActivity.getInstance() != null) {
                    // Sends JSON with keys "type" set to "4" and "productId" set to empty, for
                    // example {"type":"4","productId":""}, as message.obj with what set to
                    // scanCode.
                    Message message = MainActivity.getInstance().handler.obtainMessage();
                    message.what = MainActivity.getInstance().scanCode;
                    Map map = new HashMap();
                    map.put("type", "4");
                    map.put("productId", "");
                    message.obj = new Gson().toJson(map);
                    MainActivity.getInstance().handler.sendMessage(message);
                    finish();
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Depends on fScan's view existing by the time the activity resumes, because the checkbox
        // views are looked up inside it.
        View view = fScan.getView();
        ImageView check_img = (ImageView) view.findViewById(R.id.scan_remember_password_img);
        TextView check_text = (TextView) view.findViewById(R.id.scan_remember_password_text);
        if (sp.getBoolean("scan_iscollect", false)) {
            check_text.setTextColor(getResources().getColor(R.color.c_ffffff));
            check_img.setImageResource(R.mipmap.gouxuan);
        } else {
            check_text.setTextColor(getResources().getColor(R.color.c_999999));
            check_img.setImageResource(R.mipmap.wei_gouxuan);
        }

        // Asks for the camera at request code 1 on every resume while it is not granted; doNext
        // handles the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /*** 点击历史 ***/
    private void Click_History() {
        // Same message shape as the collection tab, but with "type" set to "5".
        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到留痕
                if (MainActivity.getInstance() != null) {
                    Message message = MainActivity.getInstance().handler.obtainMessage();
                    message.what = MainActivity.getInstance().scanCode;
                    Map map = new HashMap();
                    map.put("type", "5");
                    map.put("productId", "");
                    message.obj = new Gson().toJson(map);
                    MainActivity.getInstance().handler.sendMessage(message);
                    finish();
                }

            }
        });
    }

    /*** 点击回退键 ***/
    private void Click_Back() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is left entirely to MScan_Intent.
                mIntent.IntentBack();
            }
        });
    }

    /*** 点击识别图片 ***/
    private void Click_Distinguish() {
        // Stops the camera through the scan fragment's static instance before the gallery opens,
        // then marks the picture tab as selected.
        btn_distinguish.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                Fragment_Scan.getInstance().closeCamera();
                btn_input.setTextColor(getResources().getColor(R.color.c_999999));
                btn_scan.setTextColor(getResources().getColor(R.color.c_999999));
                btn_distinguish.setTextColor(getResources().getColor(R.color.c_ffffff));
                btn_collext.setTextColor(getResources().getColor(R.color.c_999999));
                Drawable img_collect_off = getResources().getDrawable(R.mipmap.shoucangjia_nn);
                img_collect_off.setBounds(0, 0, img_collect_off.getMinimumWidth(), img_collect_off.getMinimumHeight());
                btn_collext.setCompoundDrawables(null, img_collect_off, null, null);
                Drawable img_off = getResources().getDrawable(R.mipmap.saomiaotiaoma2);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                btn_scan.setCompoundDrawables(null, img_off, null, null);
                Drawable img_off2 = getResources().getDrawable(R.mipmap.shurutiaoma2);
                img_off2.setBounds(0, 0, img_off2.getMinimumWidth(), img_off2.getMinimumHeight());
                btn_input.setCompoundDrawables(null, img_off2, null, null);
                Drawable img_choose = getResources().getDrawable(R.mipmap.shibie_weweima);
                img_choose.setBounds(0, 0, img_choose.getMinimumWidth(), img_choose.getMinimumHeight());
                btn_distinguish.setCompoundDrawables(null, img_choose, null, null);

                // The result comes back in onActivityResult under REQUEST_CODE.
                pickPictureFromAblum(view);
            }
        });
    }


    /**
     * The permission request code 1 is a different channel from the activity result REQUEST_CODE
     * 1, even though they share the same number.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Finishes only when code 1 comes back with its first result denied; an empty grantResults
        // array, which happens when the request is interrupted, leaves the screen open.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /*** 点击输入条码 ***/
    private void Click_Input() {
        // The input tab refreshes the checkbox in fInput's view from "scan_iscollect", then
        // restyles the tabs, toggles the soft keyboard and shows fInput.
        btn_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //记住密码选择控件的背景记录
                View inputView = fInput.getView();
                // Both fragments' layouts use the same checkbox ids, so the same lookup works
                // against either fragment's view.
                ImageView check_img = (ImageView) inputView.findViewById(R.id.scan_remember_password_img);
                TextView check_text = (TextView) inputView.findViewById(R.id.scan_remember_password_text);
                if (sp.getBoolean("scan_iscollect", false)) {
                    check_text.setTextColor(getResources().getColor(R.color.c_ffffff));
                    check_img.setImageResource(R.mipmap.gouxuan);
                } else {
                    check_text.setTextColor(getResources().getColor(R.color.c_999999));
                    check_img.setImageResource(R.mipmap.wei_gouxuan);
                }

                topTitleText.setText("输入条码");
                btn_input.setTextColor(getResources().getColor(R.color.c_ffffff));
                btn_scan.setTextColor(getResources().getColor(R.color.c_999999));
                btn_distinguish.setTextColor(getResources().getColor(R.color.c_999999));
                btn_collext.setTextColor(getResources().getColor(R.color.c_999999));

                Drawable img_collect_off = getResources().getDrawable(R.mipmap.shoucangjia_nn);
                img_collect_off.setBounds(0, 0, img_collect_off.getMinimumWidth(), img_collect_off.getMinimumHeight());
                btn_collext.setCompoundDrawables(null, img_collect_off, null, null);
                Drawable img_off = getResources().getDrawable(R.mipmap.saomiaotiaoma2);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                btn_scan.setCompoundDrawables(null, img_off, null, null);
                Drawable img_choose = getResources().getDrawable(R.mipmap.shuru_tiaoma);
                img_choose.setBounds(0, 0, img_choose.getMinimumWidth(), img_choose.getMinimumHeight());
                btn_input.setCompoundDrawables(null, img_choose, null, null);
                Drawable img_off3 = getResources().getDrawable(R.mipmap.shibietupian2);
                img_off3.setBounds(0, 0, img_off3.getMinimumWidth(), img_off3.getMinimumHeight());
                btn_distinguish.setCompoundDrawables(null, img_off3, null, null);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state: if it is already showing, this call
                // hides it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                // A fresh transaction is needed for each switch because a committed
                // FragmentTransaction cannot be reused.
                ft = fm.beginTransaction();
                if (fScan != null) {
                    ft.hide(fScan);
                }
                ft.show(fInput);
                ft.commit();
            }
        });
    }

    /*** 点击扫一扫 ***/
    private void Click_Scan() {
        // Mirrors the input tab: refreshes fScan's checkbox, hides any open keyboard through the
        // window token, restyles the tabs and shows fScan.
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //记住密码选择控件的背景记录
                View scanView = fScan.getView();
                ImageView check_img = (ImageView) scanView.findViewById(R.id.scan_remember_password_img);
                TextView check_text = (TextView) scanView.findViewById(R.id.scan_remember_password_text);
                if (sp.getBoolean("scan_iscollect", false)) {
                    check_text.setTextColor(getResources().getColor(R.color.c_ffffff));
                    check_img.setImageResource(R.mipmap.gouxuan);
                } else {
                    check_text.setTextColor(getResources().getColor(R.color.c_999999));
                    check_img.setImageResource(R.mipmap.wei_gouxuan);
                }

                topTitleText.setText("扫一扫");

                // peekDecorView returns null when the window has no decor yet, so the keyboard is
                // hidden only when a token is available.
                View decorView = getWindow().peekDecorView();
                if (decorView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                }

                btn_input.setTextColor(getResources().getColor(R.color.c_999999));
                btn_scan.setTextColor(getResources().getColor(R.color.c_ffffff));
                btn_distinguish.setTextColor(getResources().getColor(R.color.c_999999));
                btn_collext.setTextColor(getResources().getColor(R.color.c_999999));

                Drawable img_collect_off = getResources().getDrawable(R.mipmap.shoucangjia_nn);
                img_collect_off.setBounds(0, 0, img_collect_off.getMinimumWidth(), img_collect_off.getMinimumHeight());
                btn_collext.setCompoundDrawables(null, img_collect_off, null, null);
                Drawable img_choose = getResources().getDrawable(R.mipmap.saomiao_tiaoma);
                img_choose.setBounds(0, 0, img_choose.getMinimumWidth(), img_choose.getMinimumHeight());
                btn_scan.setCompoundDrawables(null, img_choose, null, null);
                Drawable img_off = getResources().getDrawable(R.mipmap.shurutiaoma2);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                btn_input.setCompoundDrawables(null, img_off, null, null);
                Drawable img_off3 = getResources().getDrawable(R.mipmap.shibietupian2);
                img_off3.setBounds(0, 0, img_off3.getMinimumWidth(), img_off3.getMinimumHeight());
                btn_distinguish.setCompoundDrawables(null, img_off3, null, null);

                // Hides fInput and shows fScan in one transaction; the camera is not restarted
                // here.
                ft = fm.beginTransaction();
                if (fInput != null) {
                    ft.hide(fInput);
                }
                ft.show(fScan);
                ft.commit();

            }
        });
    }

    /**
     * 获取一个View是否能被上推
     *
     * @param decorView   最顶层View
     * @param contentView 需要上移的View
     * @return 一个全局的OnGlobalLayoutListener
     */
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View decorView, final View contentView) {

        // Runs on every layout pass. It treats the gap between the full display height and the
        // bottom of the visible window frame as the keyboard height.
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取View可见区域的bottom
                decorView.getWindowVisibleDisplayFrame(r);

                //计算出可见屏幕的高度
                int displayHeight = r.bottom;
                //获得屏幕整体的高度
                int height = decorView.getContext().getResources().getDisplayMetrics().heightPixels;

                //获得键盘高度
                int keyboardHeight = height - displayHeight;
                // For example, with heightPixels 1920 and a visible bottom at 1100, keyboardHeight
                // is 820 and the content gets 820px of bottom padding; when the frame bottom
                // returns to 1920 the padding resets to 0. Padding is set only when it changes, so
                // repeated layout passes do not trigger more layouts.
                if (keyboardHeight != 0) {
                    //如果之前布局中的底边距不等于键盘高度，则改变布局的底边距
                    if (contentView.getPaddingBottom() != keyboardHeight) {
                        //设置布局的底边距为键盘的高度
                        contentView.setPadding(0, 0, 0, keyboardHeight);
                    }
                } else {//键盘的高度为0说明键盘处于隐藏状态
                    //如果之前布局中的底边距不等于0
                    if (contentView.getPaddingBottom() != 0) {
                        //设置布局的底边距为0
                        contentView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        };
    }

    /*
     * 启动相册
     */
    public void pickPictureFromAblum(View view) {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        //指定一个请求码，来标记你启动了哪个Intent(自定义的常量)
        startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), REQUEST_CODE);
    }

    /**
     * Handles only a successful REQUEST_CODE result. It resolves the image's file path, decodes it
     * once on the main thread, and may decode it again on a worker thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            try {
                Uri uri = data.getData();
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    //查询选择图片
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    //返回 没找到选择图片
                    if (null == cursor) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //光标移动至开头 获取图片路径
                    try {
                        // Reads the first row only; the cursor is closed in finally, even when
                        // reading the column throws.
                        cursor.moveToFirst();
                        photo_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    } finally {
                        cursor.close();
                    }
                } else {
                    // Used when the URI has no authority, so the path part alone is taken as the
                    // file location.
                    photo_path = data.getData().getPath();
                    mLog.Log_V("[(ScanActivity)onActivityResult]--path: " + photo_path);
                }


                // Not cancelable, so the user cannot dismiss the dialog while the image is being
                // decoded.
                mProgress = new ProgressDialog(ScanActivity.this);
                mProgress.setMessage("正在扫描...");
                mProgress.setCancelable(false);
                mProgress.show();
                // This first decode runs on the main thread. Any hit is forwarded to MainActivity
                // as the raw text, and this screen finishes without the background decode below.
                Result result = scanningImage(photo_path);
                // The dialog is dismissed in both branches. If MainActivity is absent, a hit does
                // not return here and control falls through to the background decode.
                if (result == null) {
                    mProgress.dismiss();
                } else {
                    mProgress.dismiss();
                    //跳转界面
                    if (MainActivity.getInstance() != null) {
                        // Here message.obj is the plain decoded text, not the JSON map the tab
                        // buttons send.
                        Message message = MainActivity.getInstance().handler.obtainMessage();
                        message.what = MainActivity.getInstance().scanCode;
                        message.obj = result.getText();
                        MainActivity.getInstance().handler.sendMessage(message);
                        finish();
                        return;
                    }
                }

                // The background decode runs unless the first decode's hit was forwarded. It reads
                // the photo_path field and routes by content rather than passing the raw text.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //获取图片的二维码
                        Result result = scanningImage(photo_path);
                        if (result != null) {
                            // Maps the ZXing format name to a number: DATA_MATRIX gives 1003,
                            // QR_CODE gives 1002, and any other format, such as a one-dimensional
                            // barcode, gives 1001.
                            String resultString = result.getBarcodeFormat().toString();
                            int code_enum;
                            if (resultString.equals("DATA_MATRIX")) {
                                code_enum = 1003;
                            } else if (resultString.equals("QR_CODE")) {
                                code_enum = 1002;
                            } else {
                                code_enum = 1001;
                            }

                            mLog.Log_V("[(ScanActivity)onActivityResult]--code_type: " + String.valueOf(code_enum));
                            // Turns the number into code_type; for example QR_CODE gives 1002 and
                            // then "code_qr". Every value produced above has a case, so code_type
                            // is always set.
                            switch (code_enum) {
                                case 1001:
                                    code_type = "code_tiaoma";
                                    break;
                                case 1002:
                                    code_type = "code_qr";
                                    break;
                                case 1003:
                                    code_type = "code_extra";
                                    break;
                            }

                            strResult = result.getText();
                            // Only text longer than four characters that starts with "http" goes
                            // to MainActivity as type "1" with the text as productId. A
                            // four-character "http" or any other text goes to
                            // ScanUtils.isHttpProduct instead.
                            if (strResult.length() > 4) {
                                if (strResult.substring(0, 4).equals("http")) {
                                    //跳转界面
                                    if (MainActivity.getInstance() != null) {
                                        Message message = MainActivity.getInstance().handler.obtainMessage();
                                        message.what = MainActivity.getInstance().scanCode;
                                        Map map = new HashMap();
                                        map.put("type", "1");
                                        map.put("productId", strResult);
                                        message.obj = new Gson().toJson(map);
                                        MainActivity.getInstance().handler.sendMessage(message);
                                        ScanActivity.this.finish();
                                    }
                                } else {
                                    // Runs on the worker thread, using the MobSDK context rather
                                    // than this activity.
                                    new ScanUtils(MobSDK.getContext()).isHttpProduct(strResult);
                                }
                            } else {
                                new ScanUtils(MobSDK.getContext()).isHttpProduct(strResult);
                            }
                        } else {
                            //失败
                            Message message = mHandler.obtainMessage();
                            // Failure is passed to mHandler because the dialog and toast must be
                            // touched on the main thread, and mHandler was created there.
                            message.what = STATE_ERR;
                            message.obj = "Scan failed!";
                            mHandler.sendMessage(message);
                        }
                    }
                }).start();

            } catch (Exception e) {
                // Catches any failure while resolving the path or during the first decode, such as
                // a null URI or an unreadable file, and only shows a toast.
                Toast.makeText(this, "1解析错误！", Toast.LENGTH_LONG).show();
            }
        }
        // The early returns for a missing cursor and for a forwarded result skip this call.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns null for an empty path or when no barcode is found. Decoding reads the file twice:
     * first for its size only, then scaled down.
     */
    public Result scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Tells ZXing to read the barcode's byte content as UTF-8.
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
        // loaded.
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小

        // Scales by height toward about 500px, with the fraction dropped. For example, a
        // 1600px-tall image gives 3.2, which becomes 3, and a 400px image gives 0, which the check
        // below raises to 1. BitmapFactory also rounds a sample size that is not a power of two
        // down to one, so 3 acts as 2.
        int sampleSize = (int) (options.outHeight / (float) 500);

        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        // The second decode loads real pixels at the reduced size into the shared scanBitmap
        // field.
        scanBitmap = BitmapFactory.decodeFile(path, options);

        // Wraps the bitmap as luminance data, then HybridBinarizer turns it into the
        // black-and-white matrix that MultiFormatReader tries against all its formats.
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // Only NotFoundException is caught and turned into null.
            return reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Moves getData_Detail off the main thread; mHandler starts it for a non-empty STATE_OK
     * result.
     */
    private class thread_getNumber extends Thread {

        private String ID;

        public thread_getNumber(String ID_EXTRA) {
            ID = ID_EXTRA;
        }

        @Override
        public void run() {
            super.run();
            getData_Detail(ID);
        }
    }

    /*** 记录条码并拼接查询地址 ***/
    public void getData_Detail(String numberID) {
        // Stores the number in the strResult field, where the STATE_DETAIL branch later reads it.
        mLog.Log_D("[(ScanActivity)getData_Detail]");
        strResult = numberID;
        // Builds the QRCODE_SEARCH address with the number as the "key" query parameter. The
        // one-argument URLEncoder.encode uses the platform default charset, so a space becomes "+"
        // and, for example, "A B" becomes "?key=A+B".
        String url_Search = mCommonsURL.getQRCODE_SEARCH() + "?key=" + URLEncoder.encode(numberID);
    }


    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper. Within this class, only the background decode's STATE_ERR is sent to
     * it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // These locals hide the fields of the same name, which is why STATE_DETAIL names
            // ScanActivity.this.strResult explicitly.
            String strResult;
            String strTime;
            switch (message.what) {
                case STATE_DETAIL://调用服务下一个界面
                    mLog.Log_V("[(ScanActivity)mHandler]--STATE_DETAIL");
                    // Opens the detail screen with the stored result text and the code_type set by
                    // the last background decode.
                    mIntent.IntentToDetail(ScanActivity.this.strResult, code_type);
                    break;
                case STATE_NOCOMPLETE://更新数据
                    mLog.Log_V("[(ScanActivity)mHandler]--STATE_NOCOMPLETE");
                    // Formats the current time, for example "2024-01-05 14:03:09", but keeps it
                    // only in the local strTime.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    strTime = sdf.format(new Date(System.currentTimeMillis()));
                    break;
                case STATE_OK:
                    mLog.Log_V("[(ScanActivity)mHandler]--STATE_OK");
                    mProgress.dismiss();
                    // Expects message.obj to be set; an empty string shows a failure toast instead
                    // of starting a lookup.
                    strResult = message.obj.toString();
                    if (strResult.equals("")) {
                        Toast.makeText(ScanActivity.this, "扫描失败!", Toast.LENGTH_SHORT).show();
                    } else {
                        new thread_getNumber(strResult).start();
                    }

                    break;
                case STATE_ERR:
                    mLog.Log_V("[(ScanActivity)mHandler]--STATE_ERR");
                    // Dismisses the dialog again; by this point onActivityResult has already
                    // dismissed it.
                    mProgress.dismiss();
                    Toast.makeText(ScanActivity.this, "解析错误！请拍摄清晰图片（保持竖向拍摄）", Toast.LENGTH_LONG).show();
                    break;

                default:
                    mLog.Log_V("[(ScanActivity)mHandler]--default");

                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Removes this activity from the screen manager's list and ignores any exception that removal
     * throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            //结束当前Activity
            Utils_ScreenManager.getScreenManager().popActivity(this);
        } catch (Exception e) {

        }
        // Only asks the runtime to collect garbage; the runtime may ignore the request.
        System.gc();
    }
}
