package com.calteren.customer.Control.PhotoIdentification.Untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calteren.customer.Control.Main.Utils.CamareUtil;

public class ImageUtil {

    /** Writes the bitmap as a JPEG into the app's cache dir and returns its path (null on failure). */
    public String saveBitmap(Context context, Bitmap bitmap) {
        return CamareUtil.saveJpeg(context.getCacheDir(), bitmap);
    }

    /** Reads the picture back, halved with inSampleSize until its longer side is at most about 800 px. */
    public Bitmap getimage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / sample > 800) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
