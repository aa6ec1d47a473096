/*
 * Shows a teacher's page. setView reads the tuid and isCompany extras and requests the teacher's
 * details. On success, the header gets the name, introduction and head image, and only then is the
 * question list fragment added with the teacher's price. The activity also serves as that list's
 * ScrollTabHolder and slides the header up as the list scrolls.
 */
package com.lanrivo.teacherhome.platform;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kmshack.newsstand.ScrollTabHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.body.BodyTeacherDes;
import com.lanrivo.entity.EntityTeacherDes;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

/**
 * 名师主页: the teacher's header (extras tuid, isCompany) over the teacher's questions
 * (SampleListFragment), which is added once the teacher's price is known.
 */
public class ActivityTeacherHome extends BaseActivity implements ScrollTabHolder {

	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView title;
	@ViewInject(R.id.header)
	LinearLayout header;
	@ViewInject(R.id.head)
	ImageView head;
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.intro)
	TextView intro;

	private Context mContext;
	private String mStrTuid;
	private Boolean isCompany = false;

	@Override
	public void setView() {
		setContentView(R.layout.activity_teacher_home);
		ViewUtils.inject(this);
		mContext = this;
		// Both extras must be read before getTeacher, which uses them for the URL and the request
		// body.
		mStrTuid = getIntent().getStringExtra("tuid");
		isCompany = getIntent().getBooleanExtra("isCompany", false);
		title.setText("名师主页");
		common_left.setVisibility(View.VISIBLE);
		common_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTeacher();
	}

	private void getTeacher() {
		String url;
		// Company requests carry the logged-in user's sCode in the URL; all others use a fixed
		// code.
		if (isCompany) {
			url = UrlManager.getUrl("GetTeacherInfo", GetUserInfoObject.getObject(mContext).sCode, "YOUR_APP_ID");
		} else {
			url = UrlManager.getUrl("GetTeacherInfo", "sb", "YOUR_APP_ID");
		}
		RequestParams params = new RequestParams();
		// The server looks up the teacher by TUID in the form body.
		params.addBodyParameter("TUID", mStrTuid);
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				LogUtil.i(res.result);
				BodyTeacherDes body;
				try {
					// Malformed JSON ends the callback quietly, as does a failed request; the
					// header then stays empty and no list is added.
					body = GsonQuick.toObject(res.result, BodyTeacherDes.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Only errCode "2002" counts as success here; any other code shows the server's
				// errMsg as a toast.
				if ("2002".equals(body.errCode)) {
					EntityTeacherDes des = body.Data;
					name.setText(des.UNeName);
					// UExpandModel may be absent, in which case the introduction keeps its layout
					// text.
					if (des.UExpandModel != null) {
						intro.setText(des.UExpandModel.Introduce);
					}
					new BitmapUtils(mContext).display(head, des.UHeadImage);
					// The list is added only at this point, because it needs OwnPrice.
					addList(des.OwnPrice);
				} else {
					Tools.showToastShort(mContext, body.errMsg);
				}
			}
		});
	}

	/**
	 * The list fragment reads position, tuid, price and isCompany from its arguments.
	 */
	private void addList(String price) {
		SampleListFragment frg = (SampleListFragment) SampleListFragment.newInstance(0);
		// Adds to the Bundle that newInstance already set, so newInstance must create the
		// arguments.
		Bundle b = frg.getArguments();
		b.putString("tuid", mStrTuid);
		b.putString("price", price);
		b.putBoolean("isCompany", isCompany);
		frg.setScrollTabHolder(this);
		// One fragment is added into R.id.container for each successful response.
		mFragmentManager.beginTransaction().add(R.id.container, frg).commit();
	}

	@Override
	public void adjustScroll(int scrollHeight) {
	}

	/**
	 * The header lies over the list's placeholder row and moves up with it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
		View first = view.getChildAt(0);
		if (first == null) {
			return;
		}
		// While row 0 is visible, its top offset is the scroll distance: a header 300 high with a
		// top of -120 gives a translation of -120. Once row 0 has scrolled away, the shift is the
		// full 300, and min caps it there.
		int scrollY = firstVisibleItem >= 1 ? header.getHeight() : -first.getTop();
		header.setTranslationY(-Math.min(scrollY, header.getHeight()));
	}

	@Override
	public void reLoad() {
	}
}
