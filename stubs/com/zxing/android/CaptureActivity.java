// Plain stand-in of the camera QR scanner screen, written for this project: the camera is a device, so it only says so; back closes it.
package com.zxing.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Sets no result, so a caller always gets RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setText("扫一扫\n此处没有可用的相机，无法扫描二维码");
        setContentView(title);
    }
}
