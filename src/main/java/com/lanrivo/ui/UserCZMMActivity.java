/*
 * Resets a password in three server steps: send an SMS code, verify it, then post the new
 * password. The send button starts a countdown: TimeThread posts a what=2 message each second to
 * checkHandler on the main thread. checkHandler decrements secondsLeft and updates the label; at
 * zero it sets countdownOver, which stops the thread and brings back the send button. Submit
 * validates phone, password and code, shows mDialog, and runs checkCode, which calls reSetPwd on
 * success.
 */
package com.lanrivo.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.utils.HttpTools;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 重置密码
 *
 */
public class UserCZMMActivity extends BaseActivity{
	Context mContext;
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_checkCode)
	EditText et_checkCode;
	@ViewInject(R.id.et_pwd)
	EditText et_pwd;
	@ViewInject(R.id.img_close)
	ImageView img_close;
	@ViewInject(R.id.complete)
	TextView complete;
	@ViewInject(R.id.time)
	TextView time;
	@ViewInject(R.id.sendCode)
	TextView sendCode;
	Pattern pattern;
	Pattern pattern2;
	ProgressDialog mDialog;
	/**
	 * Used with matches(), so the whole input must fit: a "1", one character from the bracket
	 * class, then nine digits, 11 characters in all. For example, "13800000000" passes.
	 */
	String phoneRegEx = "1[3|5|7|8|][0-9]{9}";
	String code;
	/**
	 * Allows 6 to 16 ASCII letters or digits and nothing else. "abc123" passes; "abc12" (too
	 * short) and "abc_123" (underscore) fail.
	 */
	String pwdRegEx = "^([0-9]|[a-z]|[A-Z]){6,16}$";
	String pwd;
	/**
	 * Number shown on the countdown label. The send click sets it to 59, the end of a countdown
	 * resets it to 60, and a failed send sets it to 0 to end the countdown early.
	 */
	int secondsLeft = 60;
	String phone;
	String checkCode;
	/**
	 * Loop condition of TimeThread. It is set only by checkHandler when the count reaches zero,
	 * and cleared on each send.
	 */
	Boolean countdownOver = false;
	Boolean isCheck = false;
	Handler handler = new Handler();
	TimeThread timeThread;
	
	private View.OnClickListener mClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_close:
				finish();
				break;
			case R.id.sendCode:
				countdownOver = false;
				// Trace: the first tick arrives at once and turns 59 into 58 ("58秒后重试"). Each
				// later second subtracts one until 0 is shown, and the tick after that ends the
				// countdown, about 59 seconds later.
				secondsLeft=59;
				phone = et_phone.getText().toString();
				if(!TextUtils.isEmpty(phone)){
					Matcher matcher = pattern.matcher(phone);
					boolean matches = matcher.matches();
					if(matches){
						sendMesage();
						// The send button stays hidden until the countdown ends, so it cannot be
						// tapped again in the middle of a countdown.
						time.setVisibility(View.VISIBLE);
						sendCode.setVisibility(View.GONE);
						// A thread of the last countdown that has not woken yet ends now.
						if(timeThread!=null)
							timeThread.interrupt();
						timeThread = new TimeThread();
						timeThread.start();
					}else{
						Tools.showToastShort(mContext, "手机号格式不正确！");
					}
				}else{
					Tools.showToastShort(mContext, "手机号不能为空！");
				}
				break;
			case R.id.complete:
				//提交修改
				checkCode = et_checkCode.getText().toString();
				pwd = et_pwd.getText().toString();
				// phone is the number captured when a code was last sent, not the current field
				// text, so the reset uses the number the code went to. It is null until Send is
				// tapped, and TextUtils.isEmpty treats null as empty.
				if(TextUtils.isEmpty(phone)){
					Tools.showToastShort(mContext, "手机号不能为空！");
					return;
				}
				if(TextUtils.isEmpty(pwd)){
					Tools.showToastShort(mContext, "密码不能为空！");
					return;
				}
				Matcher matcher2 = pattern2.matcher(pwd);
				boolean matches = matcher2.matches();
				if(!matches){
					Tools.showToastShort(mContext, "密码格式为6-16数字英文！");
					return;
				}
				if(TextUtils.isEmpty(checkCode)){
					Tools.showToastShort(mContext, "验证码不能为空！");
					return;
				}else{
					mDialog.setMessage("正在重置密码...");
					mDialog.show();
					// The dialog is shown here and dismissed later by the request callbacks.
					checkCode();
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void reLoad() {
		
	}

	@Override
	public void setView() {
		initViews();
	}

	public void initViews() {
		setContentView(R.layout.activity_czmm);
		ViewUtils.inject(this);
		mContext = this;
		complete.setOnClickListener(mClickListener);
		img_close.setOnClickListener(mClickListener);
		sendCode.setOnClickListener(mClickListener);
		pattern = Pattern.compile(phoneRegEx);
		pattern2 = Pattern.compile(pwdRegEx);
		mDialog = new ProgressDialog(mContext);
	
	}
	/**
	 * 发送短信
	 */
	private void sendMesage() {
		
		if(netIsAvailable()){
			RequestParams params = new RequestParams();
			params.addBodyParameter("Phone", phone);
			String url = "http://www.appserver.example/WebServer/WebServerApi.ashx/GetUserPhoneCode";
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String code = responseInfo.result;
					EntityBase eb;
					try {
						eb = GsonQuick.toObject(code, EntityBase.class);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Only "2002" produces a success toast. Other codes and unparseable bodies
					// stay silent, and the countdown keeps running.
					if(eb.errCode.equals("2002")){
						
						Tools.showToastShort(mContext, "短信发送成功!");
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// No code was sent: the next tick ends the countdown and shows the button again.
					secondsLeft = 0;
					Tools.showToastShort(mContext, getString(R.string.error_message));
				}
			});
		}
	}
	/**
	 * 验证手机号
	 */
	private void checkCode() {
		if(netIsAvailable()){
			RequestParams params = new RequestParams();
			params.addBodyParameter("Phone", phone);
			params.addBodyParameter("Code", checkCode);
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/WebServer/WebServerApi.ashx/CheckUserPhoneCode",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							EntityBase eb;
							try {
								eb = GsonQuick.toObject(responseInfo.result, EntityBase.class);
							} catch (Exception e) {
								e.printStackTrace();
								mDialog.dismiss();
								Tools.showToastShort(mContext, getString(R.string.error_message));
								return;
							}
							// On "2002" the dialog stays up while reSetPwd sends the same phone
							// with the new pwd. Any other code dismisses the dialog and shows the
							// server's errMsg.
							if (eb.errCode.equals("2002")) {
								//开启重置密码
								reSetPwd();
								return;
							}else{
								mDialog.dismiss();
								Tools.showToastShort(mContext, eb.errMsg);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A transport failure only dismisses the dialog, with no message.
							mDialog.dismiss();
						}
					});

		}else{
			mDialog.dismiss();
			Tools.showToastShort(mContext, "网络连接不可用!");
		}
	}
	/**
	 * 重置密码
	 */
	private void reSetPwd() {
		if (netIsAvailable()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("ULoginName", phone);
			params.addBodyParameter("ULoginPwd", pwd);
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/WebServer/WebServerApi.ashx/ResetPwd",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The dialog is dismissed before parsing, so any response, parsable or
							// not, closes it.
							mDialog.dismiss();
							String code = responseInfo.result;
							EntityBase eb;
							try {
								eb = GsonQuick.toObject(code, EntityBase.class);
							} catch (Exception e) {
								e.printStackTrace();
								Tools.showToastShort(mContext, getString(R.string.error_message));
								return;
							}
							if (eb.errCode.equals("2002")) {
								// The Runnable is posted through checkHandler and runs on the main
								// thread. handleMessage does not see it, because only what=2
								// messages drive the countdown.
								checkHandler.post(new Runnable() {
									
									@Override
									public void run() {
										Tools.showToastShort(mContext, "修改成功!");
										finish();
									}
								});
								
							}else{
								Tools.showToastShort(mContext, eb.errMsg);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mDialog.dismiss();
						}
					});

		}
	}
	/**
	 * Created as a field during construction on the main thread, so TimeThread's messages are
	 * handled there and may touch the views. Each what=2 message is one tick.
	 */
	private Handler checkHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==2){
				if(secondsLeft>0){
					secondsLeft--;
					time.setText(secondsLeft+"秒后重试");
				}else{
					// Resets the count for the next send. Setting countdownOver ends TimeThread's
					// loop when its current sleep finishes.
					secondsLeft=60;
					countdownOver = true;
					time.setVisibility(View.GONE);
					sendCode.setVisibility(View.VISIBLE);
				}
			}
		};
	};
	
	private class TimeThread extends Thread{
		public void run() {
			super.run();
			// Sends the first tick at once, then one each second until checkHandler sets
			// countdownOver. An interrupt from the next Send ends the thread during its sleep.
			while(!countdownOver){
				Message message = Message.obtain();
				message.what = 2;
				checkHandler.sendMessage(message);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		};
	}

}
