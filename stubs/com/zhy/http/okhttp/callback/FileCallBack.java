// Stand-in for the OkHttpUtils library (not served): saves a download to destDir/destName, reporting on the main thread.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * In this stub FileCallBack extends nothing, and the caller must pass the answer to saveAndSend or
 * sendError itself. In the OkHttpUtils library, FileCallBack is a Callback<File> that saves the
 * body in parseNetworkResponse.
 */
public abstract class FileCallBack {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String destDir;
    private final String destName;

    public FileCallBack(String destDir, String destName) {
        this.destDir = destDir;
        this.destName = destName;
    }

    public abstract void inProgress(float progress, long total);

    public abstract void onResponse(File file);

    public abstract void onError(Call call, Exception e);

    /** Called on the background thread with the answer: a 2xx body is written to the file, anything else is an error. */
    public void saveAndSend(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            final File dir = new File(destDir);
            dir.mkdirs();
            final File file = new File(dir, destName);
            final long total = response.body().contentLength();
            long done = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        progress(done * 1f / total, total);
                    }
                }
            }
            if (total <= 0) {
                progress(1f, done);
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(file);
                }
            });
        } catch (IOException e) {
            sendError(call, e);
        } finally {
            response.close();
        }
    }

    public void sendError(final Call call, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onError(call, e);
            }
        });
    }

    private void progress(final float progress, final long total) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total);
            }
        });
    }
}
