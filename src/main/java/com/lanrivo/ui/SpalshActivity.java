/*
 * Routes the launch from two stored flags and then finishes itself. It opens the welcome screen
 * when "isFirst" is false, login when "isFirst" is true but "isLogin" is false, and MainActivity
 * only when both are true; UserLoginActivity sets both true on a successful login.
 */
package com.lanrivo.ui;

import android.content.Intent;

import com.lanrivo.base.BaseActivity;
import com.cyvatix.utils.SharedPreUtils;

public class SpalshActivity extends BaseActivity{

	@Override
	public void setView() {
		Boolean isFirst = SharedPreUtils.getBoolean(this, "isFirst");
		Boolean isLogin = SharedPreUtils.getBoolean(this, "isLogin");
		if(!isFirst){
			startActivity(new Intent(this,WecomeActivity.class));
			finish();
		}
		else if(!isLogin){
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
		}
		if(isFirst&&isLogin){
			startActivity(new Intent(this, MainActivity.class));
	        finish();
		}
		
	}

	@Override
	public void reLoad() {
		
	}
}
