/*
 * Reads a whole file into memory and returns its bytes as Base64 text.
 */
package com.calteren.customer.Control.Main.Utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {

    /** The file's bytes as Base64 (DEFAULT flags); null for an empty path or an unreadable file. */
    public String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            File file = new File(path);
            // The buffer takes the file's length up front, and readFully must fill it completely
            // or it throws. The finally block closes the stream in both cases.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            // DEFAULT flags wrap the output with line breaks every 76 characters.
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
