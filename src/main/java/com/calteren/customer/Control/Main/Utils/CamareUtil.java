package com.calteren.customer.Control.Main.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class CamareUtil {

    public CamareUtil(Context context) {
    }

    /** Writes the bitmap as a JPEG with a unique name into the app's files dir; its path, or null. */
    public String saveBitmap(Context mContext, Bitmap bitmap) {
        return saveJpeg(mContext.getFilesDir(), bitmap);
    }

    /** Writes the bitmap as a JPEG with a unique name into dir; its path, or null. */
    public static String saveJpeg(File dir, Bitmap bitmap) {
        File file = new File(dir, UUID.randomUUID() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String imageToBase64(String path) {
        return new ImageUtils().imageToBase64(path);
    }
}
