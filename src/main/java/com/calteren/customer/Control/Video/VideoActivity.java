/*
 * Shows the activity_video layout on a BaseActivity screen and does nothing more.
 */
package com.calteren.customer.Control.Video;

import android.os.Bundle;

import com.calteren.customer.Control.BaseActivity;
import com.calteren.customer.R;

public class VideoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }
}
