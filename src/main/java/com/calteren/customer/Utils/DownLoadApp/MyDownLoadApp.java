/*
 * Downloads an APK over HTTP on a background thread into an app-specific "apk" folder, then hands
 * the file to the system package installer. While it runs, it shows the percentage in the given
 * TextView and keeps a wait dialog up. Every UI change is posted back through the Context, which
 * is cast to Activity, so an Activity must be passed in. The worker thread writes the apkPath and
 * contentLength fields.
 */
package com.calteren.customer.Utils.DownLoadApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calteren.customer.Utils.LoadingDialog.Utils_WaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class MyDownLoadApp {
    private Context context;
    private String packageName;
    private String contentLength;
    private TextView textView;
    private File apkPath;
    /**
     * Only used as the file-name prefix, so each download here writes the same file, "2app.apk".
     */
    private int NOTIFICATION_ID = 2;
    private Utils_WaitDialog utils_waitDialog;

    public MyDownLoadApp(Context context) {
        this.context = context;
        // The dialog is built when this object is constructed, with the same context that is later
        // cast to Activity.
        utils_waitDialog=new Utils_WaitDialog(context);
    }
    /**
     * Returns at once and does the work on a new thread. The textView parameter shadows the field
     * of the same name, so the field is never set.
     */
    public void download(final TextView textView,final String apkUrl){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath = null;
                    // Uses app-specific external storage when it is mounted, and internal app
                    // storage otherwise.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        filePath = context.getExternalFilesDir(null) + "/apk";
                    } else {
                        filePath = context.getFilesDir() + "/apk";
                    }
                    File path = new File(filePath);
                    if (!path.exists() || !path.isDirectory()) {
                        path.mkdirs();
                    }
                    apkPath = new File(path, NOTIFICATION_ID + "app.apk");
                    try {
                        if (!apkPath.exists())
                            apkPath.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 10 s to connect, and 600000 ms (10 minutes) for each read.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(600000);
                    conn.setDoInput(true);
                    // HttpURLConnection returns -1 here when the server sends no Content-Length.
                    int contentLength = conn.getContentLength();
                    MyDownLoadApp.this.contentLength = formatSize(contentLength);
                    // Only HTTP 200 is handled; any other code ends the thread with no UI change,
                    // leaving the empty file from createNewFile.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = new FileOutputStream(apkPath, false);
                        int len;
                        byte[] bs = new byte[1024];
                        int sum = 0;
                        int n = 0;
                        while((len = is.read(bs)) != -1){
                            fos.write(bs, 0, len);
                            sum += len;
                            // n starts at 0, so the first chunk triggers an update. After that, n
                            // is reset to 1 and incremented to 2, and the next update comes when n
                            // reaches 50. That is one update every 49 reads, about 49 KB with full
                            // 1024-byte reads.
                            if (n % 50 == 0) {
                                // Example: 512000 of 1024000 bytes gives 0.5 × 100 = 50, so "50%".
                                // A result of 100 hides the text and closes the dialog.
                                final int result = Math.round(sum * 1.0f / contentLength * 100);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result == 100) {
                                            textView.setVisibility(View.GONE);
                                            utils_waitDialog.dismissDialog();
                                        } else {
                                            textView.setText(result+"%");
                                            utils_waitDialog.showDialog();
                                        }
                                    }
                                });

                                n = 1;
                            }
                            n++;
                        }
                        // The stream is closed before install so the installer reads the complete
                        // file.
                        conn.disconnect();
                        fos.flush();
                        is.close();
                        fos.close();
                        // The last chunk is often not a sampled one, so the end is shown here.
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView.setVisibility(View.GONE);
                                utils_waitDialog.dismissDialog();
                            }
                        });
                        Log.e("asdfa", "下载成功");
                        // Runs on the worker thread; startActivity is called from here.
                        install(apkPath);
                    }
                } catch (Exception e) {
                    // Any failure (bad URL, timeout, I/O) only closes the dialog; the TextView
                    // keeps its last text.
                    Log.e("asdfa","下载失败");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utils_waitDialog.dismissDialog();
                        }
                    });
                    Log.e("asdfa",e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 安装软件
     */
    public void install(File downloadfile) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(downloadfile),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * Examples: 3145728 gives "3.0M", 2048 gives "2k", 500 gives "500b", and -1 gives "-1b".
     */
    private String formatSize(int num) {
        String size = null;
        if (num >= 1024 * 1024) {
            size = byteToMB(num) + "M";
        } else if (num >= 1024) {
            size = byteToKB(num) + "k";
        } else {
            size = num + "b";
        }
        return size;
    }
    private float byteToMB(int num) {
        // Rounds to two decimals as text, then parses back to float. For 1572864 this gives
        // "1.50", then 1.5, so the caller gets "1.5M".
        return Float.parseFloat(new DecimalFormat("0.00")
                .format(num / (1024.00 * 1024.00)));
    }

    /**
     * 将byte转换为KB
     */
    private int byteToKB(int num) {
        // num / 1024 is integer division, so it truncates before Math.round sees it: 1536 gives 1,
        // so "1k".
        return Math.round(num / 1024);
    }
    private void openFile(File apkfile){
        Log.e("OpenFile", apkfile.getName());
        // FLAG_ACTIVITY_NEW_TASK lets this start the installer from a non-Activity context.
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
        context.startActivity(intent);
    }


}
