/*
 * Shows the company knowledge base as one tab per article type, each tab a FragKnowladgeChild
 * given its type's NTID. Types come from a cached raw response under "articleJson_company" when
 * one exists, and otherwise from the GetNewsType request; each successful request overwrites that
 * cache. parseType turns a response into typeList and calls initViewPager, which creates the
 * fragments and ties the pager to the tab strip. MyFragmentAdapter reads frgList and typeList at
 * the same position.
 */
package com.lanrivo.company;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.SmartTabLayout;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.body.BodyArticleList;
import com.lanrivo.entity.EntityArticle;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.cyvatix.utils.SharedPreUtils;
import com.lanrivo.utils.UrlManager;
import com.lanrivo.view.XViewPager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import lanrivo.recommend.FragKnowladgeChild;

/**
 * 知识库
 */
public class ActivityKnowladge extends BaseActivity {
	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView title;
	@ViewInject(R.id.fragment_images_tab_smart)
	SmartTabLayout tab_smart;
	@ViewInject(R.id.viewPager)
	XViewPager viewPager;
	private Context mContext;

	@Override
	public void setView() {
		setContentView(R.layout.activity_knowladge);
		mContext = this;
		ViewUtils.inject(this);
		// The request goes out before the cache is read. isNeeded is only consulted when the reply
		// arrives.
		getTopTypeData();
		// Holds the last raw response; when present the tabs are built from it at once and the
		// network reply only refreshes the cache, unless the cached copy built no tabs.
		String s = SharedPreUtils.getInfo(mContext, "articleJson_company");
		if(!TextUtils.isEmpty(s)) {
			isNeeded = false;
			parseType(s);
			// parseType sets typeList only for errCode "2002". A cached copy that fails to parse
			// or carries another code leaves it null, so the network reply builds the tabs.
			isNeeded = typeList == null;
		}else {
			isNeeded = true;
		}
		common_left.setVisibility(View.VISIBLE);
		title.setText("知识库");
		common_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Null until parseType accepts a response; supplies each tab's NTID and title.
	 */
	List<EntityArticle> typeList;
	/**
	 * false until setView finds no cached copy, or one that built no tabs.
	 */
	Boolean isNeeded=false;
	private void getTopTypeData() {
		String url = UrlManager.getUrl("GetNewsType", GetUserInfoObject.getObject(mContext).sCode, "YOUR_GET_NEWS_TYPE_KEY");
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				String code = res.result;
				SharedPreUtils.setInfo(mContext, "articleJson_company", code);
				// Only build the tabs here when there was no cached copy to show
				if(isNeeded) {
					parseType(code);
				}

			}
		});
	}

	private void parseType(String code) {
		LogUtil.i(code);
		BodyArticleList bal;
		try {
			bal = GsonQuick.toObject(code, BodyArticleList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Any other errCode leaves typeList and the pager untouched.
		if (bal.errCode.equals("2002")) {
			typeList = bal.Data;
			initViewPager();
		}
	}
	
	/**
	 * One fragment per entry of typeList, in the same order, so that page i matches type i.
	 */
	List<Fragment> frgList = new ArrayList<Fragment>();
	List<TextView> tList = new ArrayList<TextView>();

	private void initViewPager() {	
		for (int i = 0; i < typeList.size(); i++) {
			FragKnowladgeChild frg = new FragKnowladgeChild();
			Bundle b = new Bundle();
			// Each child gets its type's NTID as "id" and isCompany true.
			b.putString("id", typeList.get(i).NTID);
			b.putBoolean("isCompany", true);
			frg.setArguments(b);
			frgList.add(frg);
		}
		tab_smart.setSelectColor(getResources().getColor(R.color.red));
		// Keeps two pages on each side of the current tab alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		tab_smart.setViewPager(viewPager);

	}

	private class MyFragmentAdapter extends FragmentPagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return frgList.get(position);
		}

		@Override
		public int getCount() {
			return frgList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab label is the matching type's NTName, which works because frgList was filled
			// in typeList order.
			return typeList.get(position).NTName;
		}
	}

	@Override
	public void reLoad() {

	}

}
