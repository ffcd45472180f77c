/*
 * Shared helper for the app's text file app_log.txt in the private files folder. read and write
 * take any name within that folder and handle the whole content at once. write replaces everything
 * in the file. getInFo only wraps one LogBean in a new list and does not touch the file.
 */
package com.calteren.customer.Utils.CatchLog;

import android.content.Context;

import com.calteren.customer.Control.Start.Bean.LogBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's log file in its files folder: made on demand, read and written whole.
 */
public class FileUtils {
    private static FileUtils instance = new FileUtils();
    private static final String FILE_NAME = "app_log.txt";

    public static FileUtils getInstance() {
        return instance;
    }

    public String getFileName() {
        return FILE_NAME;
    }

    /** Makes sure the log file exists; true when it does. */
    public boolean ProdectFileName(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            // createNewFile does nothing when the file is already there. The method reports
            // whether the file exists afterwards, even if creation threw.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.exists();
    }

    /** The file's text, "" when it is empty, null when it is missing or can't be read. */
    public String read(String name, Context context) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized by available(), and one read call fills it. Math.max keeps a -1
            // end-of-stream count out of the String constructor, and an empty file gives a
            // zero-length buffer and "".
            byte[] bytes = new byte[in.available()];
            int n = in.read(bytes);
            return new String(bytes, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void write(String name, String text, Context context) {
        // The stream is opened without append, so the file is truncated and wholly replaced, or
        // created when missing. Writing "" empties it, as CommitLogUtil does after a successful
        // upload.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh one-item list built from the arguments each time; nothing is written here.
     */
    public List<LogBean> getInFo(Context context, String company, String userName, String userId, String info, int type, int operation) {
        List<LogBean> list = new ArrayList<>();
        list.add(new LogBean(company, userName, userId, info, type, operation));
        return list;
    }
}
