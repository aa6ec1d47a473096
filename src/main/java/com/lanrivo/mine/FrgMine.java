/*
 * Builds the 我的 tab from frg_mine. It injects the views, then shows the name and head image of the
 * user returned by GetUserInfoObject. Taps on five rows go through one shared listener, which
 * opens the matching screen. The lazy-load and reload hooks do nothing here.
 */
package com.lanrivo.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseFragment;
import com.lanrivo.entity.EntityUser;
import com.lanrivo.utils.GetUserInfoObject;

/**
 * 我的: the logged-in user and the rows that open the user's own screens.
 */
public class FrgMine extends BaseFragment {

	/**
	 * Set in setView and read by the click listener to start each screen.
	 */
	private Context mContext;

	@ViewInject(R.id.common_title)
	private TextView title;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	@ViewInject(R.id.re_balance)
	private RelativeLayout re_balance;
	@ViewInject(R.id.re_exam_history)
	private RelativeLayout re_exam_history;
	@ViewInject(R.id.re_exchange_history)
	private RelativeLayout re_exchange_history;
	@ViewInject(R.id.re_download)
	private RelativeLayout re_download;
	@ViewInject(R.id.re_question)
	private RelativeLayout re_question;

	@Override
	public View setView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frg_mine, null);
		// Injection fills the @ViewInject fields, so it must come before any of them is used.
		ViewUtils.inject(this, view);
		mContext = getActivity();
		title.setText("我的");
		EntityUser user = GetUserInfoObject.getObject(mContext);
		tv_name.setText(user.uName);
		// default_img shows while the head image loads and also when loading fails.
		BitmapUtils utils = new BitmapUtils(mContext);
		utils.configDefaultLoadingImage(R.drawable.default_img);
		utils.configDefaultLoadFailedImage(R.drawable.default_img);
		utils.display(iv_head, user.uHeadImage);
		re_balance.setOnClickListener(mClickListener);
		re_exam_history.setOnClickListener(mClickListener);
		re_exchange_history.setOnClickListener(mClickListener);
		re_download.setOnClickListener(mClickListener);
		re_question.setOnClickListener(mClickListener);
		return view;
	}

	/**
	 * A field initialiser, so the listener already exists when setView hands it to the rows. The
	 * clicked view's id picks which screen to open; any other id does nothing.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_balance:
				mContext.startActivity(new Intent(mContext, ActivityBlanceDetails.class));
				break;
			case R.id.re_exam_history:
				mContext.startActivity(new Intent(mContext, ActivityExamHistory.class));
				break;
			case R.id.re_exchange_history:
				mContext.startActivity(new Intent(mContext, ActivityExchangeHistory.class));
				break;
			case R.id.re_download:
				mContext.startActivity(new Intent(mContext, ActivityMyDownload.class));
				break;
			case R.id.re_question:
				mContext.startActivity(new Intent(mContext, ActivityMyQuestions.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Nothing loads lazily, since all content is set in setView.
	 */
	@Override
	protected void lazyLoad() {

	}

	@Override
	public void reLoad() {

	}
}
