/*
 * Fetches a document over HTTP on a new background thread and writes it into a myfile folder under
 * the app's external or internal files directory. While bytes arrive it reports whole-number
 * percentages to the given TextView. Progress and completion are both posted to the UI thread
 * through the Activity held in context. The completion step therefore runs after every progress
 * update: it hides the text and hands the saved path to the main screen's Word or PowerPoint
 * opener.
 */
package com.calteren.customer.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calteren.customer.Control.Main.Widget.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a Word (type 2) or PowerPoint (type 3) file into MainActivity's "myfile" folder, with
 * the progress in a TextView, then opens it.
 */
public class MyDownLoadFile {
    /**
     * Must be an Activity, because download casts it to post UI work.
     */
    private Context context;

    public MyDownLoadFile(Context context) {
        this.context = context;
    }

    /**
     * Returns at once, since each call starts its own thread. A type other than 2 or 3 still saves
     * the file but opens nothing.
     */
    public void download(final TextView textView, final String fileUrl, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same folder MainActivity.onCreate computes as pathWord.
                    String dir;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        dir = context.getExternalFilesDir(null) + "/myfile/";
                    } else {
                        dir = context.getFilesDir() + "/myfile/";
                    }
                    new File(dir).mkdirs();
                    // The saved name is everything after the last slash, e.g. a URL ending in
                    // /files/a.doc is saved as myfile/a.doc; with no slash the whole URL is used.
                    final String path = dir + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);

                    HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    // The read timeout applies to each wait for data, not to the whole transfer.
                    conn.setReadTimeout(600000);
                    conn.setDoInput(true);
                    // getContentLength is -1 when the server sends no length, which makes every
                    // percentage below 0.
                    int contentLength = conn.getContentLength();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        // false truncates any file left by an earlier download of the same name.
                        FileOutputStream fos = new FileOutputStream(path, false);
                        byte[] bs = new byte[1024];
                        int len, sum = 0, shown = -1;
                        while ((len = is.read(bs)) != -1) {
                            fos.write(bs, 0, len);
                            sum += len;
                            // e.g. with contentLength 2048, after the first 1024-byte chunk
                            // 1024*100/2048 rounds to 50.
                            final int result = contentLength > 0 ? Math.round(sum * 100f / contentLength) : 0;
                            // sum only grows, so the percentage never falls. Posting only on
                            // change caps UI posts at 100 (0 to 99), and 100 is never shown
                            // because the view is hidden at the end.
                            if (result != shown && result < 100) {
                                shown = result;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textView.setVisibility(View.VISIBLE);
                                        textView.setText(result + "%");
                                    }
                                });
                            }
                        }
                        fos.close();
                        is.close();
                        conn.disconnect();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView.setVisibility(View.GONE);
                                if (type == 2) {
                                    MainActivity.getInstance().getWordFileIntent(path);
                                } else if (type == 3) {
                                    MainActivity.getInstance().getPptFileIntent(path);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("MyDownLoadFile", "download failed", e);
                }
            }
        }).start();
    }
}
