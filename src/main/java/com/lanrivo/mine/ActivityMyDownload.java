/*
 * Shows two tabs, in-progress downloads and completed downloads, in a view pager under a tab
 * strip, with a back button that closes the screen. setView sets the layout, injects the views and
 * then builds the pager. The pager adapter reads each page's fragment and title from two lists by
 * the same index. reLoad does nothing on this screen.
 */
package com.lanrivo.mine;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.SmartTabLayout;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.download.FrgDownload;
import com.lanrivo.download.FrgDownloadCompleted;
import com.lanrivo.view.XViewPager;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyDownload extends BaseActivity {

	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView title;
	private int screenWidth;
	@ViewInject(R.id.fragment_images_tab_smart)
	SmartTabLayout tab_smart;
	@ViewInject(R.id.viewPager)
	XViewPager viewPager;
	List<String> typeList = new ArrayList<String>();
	Boolean isNeeded = false;
	List<Fragment> frgList = new ArrayList<Fragment>();
	List<TextView> tList = new ArrayList<TextView>();
	private Context mContext;

	@Override
	public void setView() {
		mContext = this;
		// The layout is set before injection, which looks up each annotated field in it.
		setContentView(R.layout.frg_jf);
		ViewUtils.inject(this);
		title.setText("我的下载");
		common_left.setVisibility(View.VISIBLE);
		common_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViewPager();
	}

	/** 初始化tablayout,viewpager控件和数据 **/
	private void initViewPager() {
		// Used below to make each of the two tabs half the screen wide.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		FrgDownload downloading = new FrgDownload();
		FrgDownloadCompleted completed = new FrgDownloadCompleted();
		// The order here sets the page order, and it must match the titles added to typeList
		// below.
		frgList.add(downloading);
		frgList.add(completed);

		typeList.add("正在下载");
		typeList.add("下载完成");

		tab_smart.setSelectColor(getResources().getColor(R.color.red));
		tab_smart.setTabWidth(screenWidth / 2);

		// A limit of 3 covers both of the two pages, so neither fragment is destroyed when the
		// user swipes away from it.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		// The strip is bound after the adapter is set so that it can read the page count and
		// titles.
		tab_smart.setViewPager(viewPager);
	}

	private class MyFragmentAdapter extends FragmentPagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same fragment instances that initViewPager created rather than building
			// new ones.
			return frgList.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from frgList, so typeList needs at least as many entries for
			// getPageTitle.
			return frgList.size();
		}

		// 此方法用来显示tab上的名字
		@Override
		public CharSequence getPageTitle(int position) {
			return typeList.get(position);
		}
	}

	@Override
	public void reLoad() {
	}

}
