/*
 * Builds the points screen: a title bar over a two-page pager, with a SmartTabLayout tab strip
 * bound to that pager. setView inflates and injects the views, and then initViewPager fills
 * frgList and typeList in the same order. Index 0 is therefore the detail fragment and index 1 the
 * exchange fragment, both for the pages and for their tab titles.
 */
package com.lanrivo.jf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.SmartTabLayout;
import com.lanrivo.R;
import com.lanrivo.base.BaseFragment;
import com.lanrivo.view.XViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分
 * @ClassName com.lanrivo.jf.FrgJF
 */
public class FrgJF extends BaseFragment {

	private Context mContext;
	
	@ViewInject(R.id.common_title)
	TextView title;
	
	private int screenWidth;
	
	@ViewInject(R.id.fragment_images_tab_smart)
	SmartTabLayout tab_smart;
	
	@ViewInject(R.id.viewPager)
	XViewPager viewPager;
	
	List<String> typeList = new ArrayList<String>();
	Boolean isNeeded=false;
	List<Fragment> frgList = new ArrayList<Fragment>();
	List<TextView> tList = new ArrayList<TextView>();
	@Override
	public View setView(LayoutInflater inflater) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.frg_jf, null);
		// Injection has to run before title, tab_smart or viewPager are used, because those fields
		// are null until it does.
		ViewUtils.inject(this, view);
		title.setText("积分");
		initViewPager();
		return view;
	}
	
	private void initViewPager() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		FrgJFDetail detail = new FrgJFDetail();
		FrgJFExchange change = new FrgJFExchange();
		frgList.add(detail);
		frgList.add(change);
		typeList.add("详情");
		typeList.add("兑换");
		tab_smart.setSelectColor(getResources().getColor(R.color.red));
		// Each of the two tabs gets half the screen width. For example, a 1080 px wide screen
		// gives 540 px per tab.
		tab_smart.setTabWidth(screenWidth/2);
		// A limit of 2 keeps both pages alive, so swiping between them does not tear down either
		// fragment's view.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager()));
		tab_smart.setViewPager(viewPager);
	}
	/**
	 * Serves the fragments from frgList and the titles from typeList by position, so the two lists
	 * must stay the same length and in the same order.
	 */
	private class MyFragmentAdapter extends FragmentPagerAdapter {

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		
		@Override
		public Fragment getItem(int location) {
			
			return frgList.get(location);
		}
		@Override
		public int getCount() {
			return frgList.size();
		}
		@Override
		public CharSequence getPageTitle(int position){
			return typeList.get(position);
		}
	}
	@Override
	protected void lazyLoad() {
		
	}
	@Override
	public void reLoad() {
		
	}
}
