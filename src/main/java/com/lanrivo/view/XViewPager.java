/*
 * A ViewPager that adds only the two-argument constructor used by layout inflation and has no
 * behaviour of its own.
 */
package com.lanrivo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的ViewPager
 */
public class XViewPager extends ViewPager {

	public XViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
