/*
 * Shows the registration agreement text on a screen the user can close. setView inflates the
 * layout, wires the close image to finish() and at once POSTs for the system config. A parsed
 * BodySysInfo reply fills the text view and is also saved to shared preferences under "protocol".
 * When netIsAvailable reports no network, nothing is requested and the text view is left
 * unchanged.
 */
package com.lanrivo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.body.BodySysInfo;
import com.lanrivo.utils.HttpTools;
import com.cyvatix.utils.SharedPreUtils;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

public class RegistrationAgreementActivity extends BaseActivity{
	
	@ViewInject(R.id.img_close)
	ImageView close;
	
	@ViewInject(R.id.tv_content)
	TextView content;

	@Override
	public void setView() {
		setContentView(R.layout.activity_registration_agreement);
		ViewUtils.inject(this);
		close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		getData();
	}
	/**
	 * 获取注册协议
	 */
	private void getData() {
		if(netIsAvailable()){
			String url = "http://www.appserver.example/WebServer/WebServerApi.ashx/GetSysConfig/-1";
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A transport failure shows the shared error string and leaves the text view
					// unchanged.
					Tools.showToastShort(RegistrationAgreementActivity.this, getString(R.string.error_message));
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> res) {
					String code = res.result;
					LogUtil.i("code="+code);
					BodySysInfo bsi;
					// A body Gson cannot parse is only printed. No toast is shown, unlike a
					// transport failure.
					try {
						bsi = GsonQuick.toObject(code, BodySysInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Only the code "2002" updates the view and the stored value; any other code
					// is silently ignored. The text shown is read from data.IphoneUrl as it
					// stands.
					if(bsi.errCode.equals("2002")){
						SharedPreUtils.setInfo(RegistrationAgreementActivity.this, "protocol", bsi.data.IphoneUrl);
						content.setText(bsi.data.IphoneUrl);
					}
				}
			});
		}
		
	}
	@Override
	public void reLoad() {
		
	}

}
