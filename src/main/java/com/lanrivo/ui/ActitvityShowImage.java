/*
 * Injects iv_image and loads the url through BitmapUtils, with default_img shown during loading
 * and on failure. Any tap on the image finishes the screen. reLoad does nothing, since there is no
 * request to retry.
 */
package com.lanrivo.ui;

import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;

/**
 * Shows an answer's picture full screen from the "INTENT_IMAGE_URL_TAG" extra; a tap closes it.
 */
public class ActitvityShowImage extends BaseActivity{

	@ViewInject(R.id.iv_image)
	ImageView iv_image;

	@Override
	public void setView() {
		setContentView(R.layout.activity_show_image);
		// Injection must come before BitmapUtils.display, which needs iv_image to be set.
		ViewUtils.inject(this);
		BitmapUtils utils = new BitmapUtils(this);
		utils.configDefaultLoadingImage(R.drawable.default_img);
		utils.configDefaultLoadFailedImage(R.drawable.default_img);
		utils.display(iv_image, getIntent().getStringExtra("INTENT_IMAGE_URL_TAG"));
		iv_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void reLoad() {

	}
}
