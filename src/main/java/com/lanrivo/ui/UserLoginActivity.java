/*
 * Logs a user in by phone and password, and links to the agreement and reset screens. Submit
 * checks that both fields are non-empty, then loginMethod posts them along with the push tag from
 * MyApplication. A "2002" reply stores the login flags and the returned user as JSON in shared
 * preferences, opens MainActivity and finishes. Back closes every held activity, and a RESULT_OK
 * result with request code 1 fills both fields from its extras.
 */
package com.lanrivo.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.base.MyApplication;
import com.lanrivo.body.BodyUser;
import com.lanrivo.utils.HttpTools;
import com.cyvatix.utils.SharedPreUtils;
import com.cyvatix.utils.ActivityHolder;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.Tools;

import java.util.regex.Pattern;

public class UserLoginActivity extends BaseActivity{
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_pwd)
	EditText et_pwd;
	@ViewInject(R.id.complete)
	TextView complete;
	@ViewInject(R.id.tv_xy)
	TextView xy;
	@ViewInject(R.id.tv_froget)
	TextView tv_froget;
	
	Pattern pattern;
	Pattern pattern2;
	String phoneRegEx = "1[3|5|7|8|][0-9]{9}";
	String pwdRegEx = "^([0-9]|[a-z]|[A-Z]){6,16}$";
	private String phone;
	private String pwd;
	Context mContext;
	ProgressDialog mDialog;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		mContext = this;
		pattern = Pattern.compile(phoneRegEx);
		pattern2 = Pattern.compile(pwdRegEx);
		mDialog = new ProgressDialog(mContext);
		xy.setOnClickListener(mClickListener);
		tv_froget.setOnClickListener(mClickListener);
		complete.setOnClickListener(mClickListener);
		mDialog = new ProgressDialog(mContext);
		// The message is set once here, and every show() in loginMethod reuses it.
		mDialog.setMessage("正在登录...");
		
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.complete:
				phone = et_phone.getText().toString();
				pwd = et_pwd.getText().toString();
				// If either field is empty, no request is sent. No format check is done at this
				// point.
				if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(pwd)){
					Toast.makeText(mContext, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				loginMethod();
				break;
			case R.id.tv_xy:
				mContext.startActivity(new Intent(mContext, RegistrationAgreementActivity.class));
				break;
			case R.id.tv_froget:
				mContext.startActivity(new Intent(mContext, UserCZMMActivity.class));
				break;
			default:
				break;
			}
		}
	};
	
	private void loginMethod() {
		if(netIsAvailable()){
			// The dialog is shown only when a network is available, and both callbacks dismiss it.
			mDialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("ULoginName", phone);
			params.addBodyParameter("ULoginPwd", pwd);
			// 添加一条数据，标示用户的唯一标签。
			params.addBodyParameter("NotificationTag", MyApplication.getInstance().jpushId);
			
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/WebServer/WebServerApi.ashx/Login", params, new RequestCallBack<String>() {
				
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					mDialog.dismiss();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					mDialog.dismiss();
					String code = responseInfo.result;
					BodyUser bu;
					try {
						bu = GsonQuick.toObject(code, BodyUser.class);
					} catch (Exception e) {
						e.printStackTrace();
						Tools.showToastShort(mContext, getString(R.string.error_message));
						return;
					}
					
					// Setting isFirst and isLogin to true makes the splash screen open
					// MainActivity directly on later launches. bu.data is written back to JSON and
					// stored under "userInfo".
					if(bu.errCode.equals("2002")){
						SharedPreUtils.setBoolean(mContext, "isFirst", true);//用来保存是否是首次下载
						SharedPreUtils.setBoolean(mContext, "isWecome", true);//用来保存是否是首次欢迎
						SharedPreUtils.setBoolean(mContext, "isLogin", true);
						SharedPreUtils.setInfo(mContext, "userInfo", GsonQuick.toJsonFromBean(bu.data));
						mContext.startActivity(new Intent(mContext, MainActivity.class));
						finish();
					}else{
						// Any other code shows the server's errMsg and leaves the user on this
						// screen with the fields unchanged.
						Tools.showToastShort(mContext, bu.errMsg);
					}
					
				}
			});
			
		}else{
			Tools.showToastShort(mContext, "网络连接不可用!");
		}
		
	}
	
	
	@Override
	public void reLoad() {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Back finishes every activity in ActivityHolder and is consumed, so the app closes
		// instead of returning to the splash or welcome screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			ActivityHolder.getInstance().finishAllActivity();
			
			consume = true;
		}
		return consume;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data, or not RESULT_OK, are ignored. For request code 1, the "phone" and
		// "pwd" extras fill both the fields and their backing strings, but login still waits for
		// the button.
		if(data != null && resultCode == RESULT_OK){
			if(requestCode == 1){
				phone = data.getStringExtra("phone");
				pwd = data.getStringExtra("pwd");
				et_phone.setText(phone);
				et_pwd.setText(pwd);
			}
		}
	}
}
