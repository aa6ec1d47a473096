/*
 * Welcome screen whose only control opens the login screen. It finishes itself at the same time,
 * so going back from the login screen does not return here.
 */
package com.lanrivo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;

/**
 * 欢迎页: shown on the first launch (SpalshActivity), its button leads to the login screen,
 * which stores "isFirst" once the user has logged in.
 */
public class WecomeActivity extends BaseActivity{

	@ViewInject(R.id.btn_start)
	TextView btn_start;

	@Override
	public void setView() {
		setContentView(R.layout.activity_wecome);
		ViewUtils.inject(this);
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WecomeActivity.this, UserLoginActivity.class));
				finish();
			}
		});
	}

	@Override
	public void reLoad() {

	}
}
