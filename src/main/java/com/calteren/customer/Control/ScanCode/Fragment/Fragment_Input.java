/*
 * A fragment where the user types a code by hand and submits it with the OK button or the
 * keyboard's send or enter key. Both paths trim the text, reject it if empty, and schedule the
 * field to be cleared. Text longer than 4 characters that starts with "http" is sent to
 * MainActivity's handler as JSON, and the host activity is then finished. Any other text goes to
 * ScanUtils.isHttpProduct. A toggle button flips the "scan_iscollect" flag in the "Host"
 * preferences, the same key that Fragment_Scan flips.
 */
package com.calteren.customer.Control.ScanCode.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.calteren.customer.Application.MyApplication;
import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.Control.ScanCode.Manager.MScan_Intent;
import com.calteren.customer.Control.ScanCode.Manager.ScanUtils;
import com.calteren.customer.Control.ScanCode.Widget.ScanActivity;
import com.calteren.customer.R;
import com.calteren.customer.Utils.UtilsLog;
import com.calteren.customer.Utils.Utils_NetworkConnected;
import com.calteren.customer.Utils.Utils_Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Input extends Fragment {
    private EditText edt_input; //输入内容
    private TextView btn_enter; //确定按钮
    private View view;
    private MScan_Intent mIntent;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Commons_URL mCommonsURL;

    private View btn_collect; //记住密码按钮
    private ImageView collect_image;
    private TextView collect_text;
    RequestQueue mRequestQueue = MyApplication.getInstance().getRequestQueue();
    private Utils_NetworkConnected mNetworkConnected;


    private final int STATE_DETAIL=0;
    private final int STATE_SEARCHRESULT=1;
    private final int STATE_NOCOMPLETE=2;
    /**
     * Only a scratch value for the toggle's click handler, which reloads it from preferences on
     * every click, so it does not track the stored flag between clicks.
     */
    private boolean isCollect = false;

    Utils_Toast utils_toast = new Utils_Toast();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // A view kept from an earlier onCreateView is detached from its old parent here. A fresh
        // layout is then inflated and replaces the field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.scan_fragment_input, container, false);
        } catch (InflateException e) {
        }
        // initView must run before Click_Ok and initKeyboardListener, because both attach
        // listeners to views that initView looks up.
        initView(view);
        Click_Ok();
        initKeyboardListener();
        return view;
    }

    private void initView(View view) {
        // The "Host" preferences file is private to the app and shared with Fragment_Scan, so the
        // "scan_iscollect" flag changed in either fragment is seen by the other.
        sp = getContext().getSharedPreferences("Host", Context.MODE_PRIVATE);
        editor = sp.edit();
        mNetworkConnected = new Utils_NetworkConnected(getContext());
        edt_input = (EditText) view.findViewById(R.id.scan_input_edt);
        btn_enter = (TextView) view.findViewById(R.id.scan_input_ok);
        mIntent = new MScan_Intent(getContext());
        mCommonsURL = Commons_URL.getInstance();
        btn_collect = view.findViewById(R.id.scan_remember_password_button);
        collect_image = (ImageView) view.findViewById(R.id.scan_remember_password_img);
        collect_text = (TextView) view.findViewById(R.id.scan_remember_password_text);
        // The field is made focusable before requestFocus, because focus is only granted to
        // focusable views; the soft keyboard is then asked to show for it.
        edt_input.setFocusable(true);
        edt_input.setFocusableInTouchMode(true);
        edt_input.requestFocus();
        InputMethodManager imm = (InputMethodManager) edt_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt_input, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on each resume; setting it again just replaces the previous one.
        // btn_collect comes from initView, which onCreateView runs before the fragment resumes.
        btn_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling works from the stored value, not the field. For example, stored false
                // becomes true, and the button turns white and shows the checked image before the
                // new value is committed.
                isCollect = sp.getBoolean("scan_iscollect", false);
                isCollect = !isCollect;
                if (isCollect) {
                    collect_text.setTextColor(getResources().getColor(R.color.c_ffffff));
                    collect_image.setImageResource(R.mipmap.gouxuan);
                    // commit writes synchronously, so the flag is on disk before the handler
                    // returns.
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
    }

    private void Click_Ok() {
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only whitespace also counts as empty; the toast is shown and no
                // clear is scheduled.
                if (edt_input.getText().toString().trim().equals("")) {
                    utils_toast.showTestToast(getContext(), "输入不能为空");
                    return;
                } else {
                    // Clears the field 1000 ms later on ScanActivity's UI thread. The text is read
                    // just below, well before the clear runs. Each press starts a new Timer
                    // thread, which ends once the clear is posted.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ScanActivity.getInstance().runOnUiThread(new TimerTask() {
                                @Override
                                public void run() {
                                    edt_input.setText("");
                                }
                            });
                            timer.cancel();
                        }
                    }, 1000);

                    String strResultString = edt_input.getText().toString().trim();

                    if (strResultString.length() > 4) {
                        UtilsLog.getInstance().PrintLog("gggggggsfsqqq", strResultString.substring(0, 4));
                        UtilsLog.getInstance().PrintLog("gggggggsfsqqq", strResultString);
                        if (strResultString.substring(0, 4).equals("http")) {
                            // If MainActivity has no live instance, an "http" input is only logged
                            // and cleared, and the activity stays open.
                            if (MainActivity.getInstance() != null) {
                                UtilsLog.getInstance().PrintLog("gggggggsfsqqq", "wangzhi");
                                UtilsLog.getInstance().PrintLog("gggggggsfsqqq", strResultString.substring(0, 4));
                                UtilsLog.getInstance().PrintLog("gggggggsfsqqq", strResultString);
                                // The message is obtained from MainActivity's own handler, so it
                                // is already targeted there; its what is MainActivity's scanCode
                                // value.
                                Message msg = MainActivity.getInstance().handler.obtainMessage();
                                msg.what = MainActivity.getInstance().scanCode;
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("type", "1");
                                params.put("productId", strResultString);
                                // The payload is a JSON object whose "type" is "1" and whose
                                // "productId" is the full trimmed URL.
                                msg.obj = new Gson().toJson(params);
                                MainActivity.getInstance().handler.sendMessage(msg);
                                ((Activity) getContext()).finish();
                            }

                        } else {
                            new ScanUtils(getContext()).isHttpProduct(strResultString);
                        }
                    } else {
                        new ScanUtils(getContext()).isHttpProduct(strResultString);
                    }
                }
            }
        });
    }

    private void initKeyboardListener() {
        edt_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME send action and any event carrying KEYCODE_ENTER, on the
                // key's down only, so a key's down and up submit once. Returning true consumes the
                // key; returning false leaves other actions to default handling.
                if (((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) && ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN))) { //修改回车键功能
                    // Same validation, clearing and routing as Click_Ok's click listener; a change
                    // to one copy has to be made in the other as well.
                    if (edt_input.getText().toString().trim().equals("")) {
                        utils_toast.showTestToast(getContext(), "输入不能为空");
                        return true;
                    } else {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ScanActivity.getInstance().runOnUiThread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        edt_input.setText("");
                                    }
                                });
                                timer.cancel();
                            }
                        }, 1000);

                        // The text is read right away, so the delayed clear cannot empty it before
                        // routing.
                        String strResultString = edt_input.getText().toString().trim();

                        if (strResultString.length() > 4) {
                            UtilsLog.getInstance().PrintLog("gggggggsfsqqq", strResultString.substring(0, 4));
                            UtilsLog.getInstance().PrintLog("gggggggsfsqqq", strResultString);
                            if (strResultString.substring(0, 4).equals("http")) {
                                if (MainActivity.getInstance() != null) {
                                    UtilsLog.getInstance().PrintLog("gggggggsfsqqq", "wangzhi");
                                    UtilsLog.getInstance().PrintLog("gggggggsfsqqq", strResultString.substring(0, 4));
                                    UtilsLog.getInstance().PrintLog("gggggggsfsqqq", strResultString);
                                    Message msg = MainActivity.getInstance().handler.obtainMessage();
                                    msg.what = MainActivity.getInstance().scanCode;
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("type", "1");
                                    params.put("productId", strResultString);
                                    msg.obj = new Gson().toJson(params);
                                    MainActivity.getInstance().handler.sendMessage(msg);
                                    ((Activity) getContext()).finish();
                                }


                            } else {
                                new ScanUtils(getContext()).isHttpProduct(strResultString);
                            }
                        } else {
                            new ScanUtils(getContext()).isHttpProduct(strResultString);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.gc only asks the VM to collect; it does not force a collection.
        System.gc();
    }

}
