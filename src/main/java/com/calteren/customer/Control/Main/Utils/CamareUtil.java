package com.calteren.customer.Control.Main.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class CamareUtil {
    private Context context;

    public CamareUtil(Context context) {
        this.context = context;
    }

    /** Writes the bitmap as a JPEG with a unique name into the app's files dir; its path, or null. */
    public String saveBitmap(Context mContext, Bitmap bitmap) {
        File file = new File(mContext.getFilesDir(), UUID.randomUUID() + ".jpg");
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
