/*
 * Shows a Bitmap, passed in the "img_src" Parcelable extra, in a zoomable ScaleView, and a close
 * button ends the screen with a fade animation. It also has base64ToBitmap, which strips a PNG
 * data-URI prefix and decodes the rest into a Bitmap.
 */
package com.calteren.customer.Control.PhotoBigPicture;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.Control.PhotoBigPicture.utils.ScaleView;
import com.calteren.customer.R;
import com.calteren.customer.Utils.Utils_Status;

public class PhotoBigActivity extends BaseActivity {

    private Bitmap img_bitmap;
    private int state;
    private ScaleView photo_bigImage;
    private ImageView imageView_close;

    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and the status bar is set up before super.onCreate, and the view
        // is only attached afterwards.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_photo_big,null);
        /**
         * 设置状态栏显示颜色填充
         */
        Utils_Status.getInstance().status_start(PhotoBigActivity.this);

        super.onCreate(savedInstanceState);
        setContentView(view);

        // getExtras() is dereferenced directly, so this screen must be started with extras; if
        // "img_src" is missing, the image shown is null.
        img_bitmap = getIntent().getExtras().getParcelable("img_src");
        sp = getSharedPreferences("Host", MODE_PRIVATE);
        photo_bigImage = (ScaleView) findViewById(R.id.photo_big_image);
        imageView_close = (ImageView) findViewById(R.id.img_close);

        imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
            }
        });

        photo_bigImage.setImageBitmap(img_bitmap);
    }

    /**
     * 将base64编码的图片，转换为bitmap格式的图片
     */

    public Bitmap base64ToBitmap(String string){
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // For example, "data:image/png;base64,AAAA" becomes "AAAA" before decoding. Any other
            // prefix, such as a JPEG one, stays in place and makes decoding fail.
            bitmapArray = Base64.decode(string.replaceAll("data:image/png;base64,","").trim(),Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view reference is dropped before System.gc asks for a collection.
        if (photo_bigImage != null) photo_bigImage = null;

        System.gc();
    }
}
