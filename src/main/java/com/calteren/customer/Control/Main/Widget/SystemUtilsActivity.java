/*
 * Opens either the system camera or the photo album, depending on the "takePhotosCode" extra it
 * was started with, and sends the chosen image back to MainActivity as a Base64 string. Camera
 * results are first saved with CamareUtil.saveBitmap, and the saved path is then encoded. Album
 * results are turned into a file path through the media content resolver. Each result is posted to
 * MainActivity's handler, with what set to 1 for the camera or 2 for the album, and then the
 * activity finishes.
 */
package com.calteren.customer.Control.Main.Widget;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.Control.Main.Utils.CamareUtil;
import com.calteren.customer.Control.Main.Utils.OpenUtils;
import com.calteren.customer.R;

public class SystemUtilsActivity extends BaseActivity {
    //系统工具类
    OpenUtils openUtils;
    CamareUtil camareUtil;

    /**
     * Request codes matched in onActivityResult: 0 means a camera result, 4 means an album pick
     * (the code OpenUtils.openSystemAlbum uses). They are request codes, separate from the
     * message.what values takePhotosCode and systemAlbumCode.
     */
    private static final int IMAGE = 4;
    static final int CAMERA_RESULT = 0;

    /**
     * These values do two jobs: they are compared with the intent extra here and read by
     * MainActivity's handler as message.what.
     */
    public int takePhotosCode = 1;
    public int systemAlbumCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_utils);
        openUtils = new OpenUtils(SystemUtilsActivity.this);
        camareUtil = new CamareUtil(SystemUtilsActivity.this);

        // An extra of 1 opens the camera; any other value opens the album, including a missing
        // extra, which reads as 0.
        if (getIntent().getIntExtra("takePhotosCode",0) == takePhotosCode){
            //启动系统相机
            openUtils.openSystemCamera();
        }else {
            //启动相册图片选择
            openUtils.openSystemAlbum();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera returns only the small bitmap held in the "data" extra, and it is written to
        // storage so that imageToBase64 can read it by path.
        if (requestCode == CAMERA_RESULT && resultCode == RESULT_OK) {
            //获取照片的bitmap
            Bitmap bm = (Bitmap) data.getExtras().get("data");
            //保存图片到SD卡，并得到路径
            String uri = camareUtil.saveBitmap(SystemUtilsActivity.this, bm);

            // This relies on MainActivity.getInstance() returning a live instance whose handler
            // can take the message.
            Message message = MainActivity.getInstance().handler.obtainMessage();
            message.what = takePhotosCode;
            message.obj = camareUtil.imageToBase64(uri);
            MainActivity.getInstance().handler.sendMessage(message);

            // Every branch finishes, so this screen never stays behind the camera or album once a
            // result or a cancel arrives.
            finish();
            overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);

        } else if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            //获取照片的路径
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            // Only the first row of the query for the picked URI is read.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // A provider without the file path column gives no path, and imageToBase64 then null.
            String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            cursor.close();

            Message message = MainActivity.getInstance().handler.obtainMessage();
            message.what = systemAlbumCode;
            message.obj = camareUtil.imageToBase64(picturePath);
            MainActivity.getInstance().handler.sendMessage(message);

            finish();
            overridePendingTransition(R.anim.my_alpha_action2, R.anim.my_alpha_action);
        } else {
            // Cancelled: nothing to hand on.
            finish();
        }
    }
}
