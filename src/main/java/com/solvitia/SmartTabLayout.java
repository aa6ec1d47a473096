/*
 * A horizontally scrolling strip of text tabs for a ViewPager. setViewPager rebuilds one tab per
 * adapter page from its page title and listens for page changes. updateTabs then colours the
 * current tab and scrolls it to the centre. setTabWidth takes effect only at the next setViewPager
 * and setSelectColor only at the next updateTabs, so both should be called before the pager is
 * set.
 */
package com.solvitia;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个标题，点击切换页面，选中的标题用选中色
 */
public class SmartTabLayout extends HorizontalScrollView {
	private final LinearLayout tabStrip;
	private int selectColor = Color.RED;
	private int normalColor = Color.DKGRAY;
	private int tabWidth = 0;
	private ViewPager viewPager;
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			updateTabs();
		}
	};

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the strip to the full width when the tabs together are narrower
		// than the view.
		setFillViewport(true);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setSelectColor(int color) {
		selectColor = color;
	}

	/**
	 * 每个标签的宽度(px)，不设置时按文字宽度
	 */
	public void setTabWidth(int width) {
		tabWidth = width;
	}

	public void setViewPager(ViewPager pager) {
		// The old pager's listener is removed so that a replaced pager no longer drives the tabs.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
		}
		viewPager = pager;
		tabStrip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		// The pager must already have its adapter; pages added later get no tab until setViewPager
		// is called again.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(pad, 0, pad, 0);
			// Each tab keeps its own index for its click handler.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(
					tabWidth > 0 ? tabWidth : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		pager.addOnPageChangeListener(pageListener);
		updateTabs();
	}

	private void updateTabs() {
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			TextView tab = (TextView) tabStrip.getChildAt(i);
			tab.setTextColor(i == current ? selectColor : normalColor);
			if (i == current) {
				// Scrolls so the tab's centre meets the view's centre: a 200px tab at left 600 in
				// a 400px view scrolls to 500. HorizontalScrollView clamps positions that fall out
				// of range.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}
}
