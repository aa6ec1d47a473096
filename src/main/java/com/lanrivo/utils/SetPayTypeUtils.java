/*
 * Fills a price label: only isToll "1" shows the price after a yen sign, so price 30 shows "￥30";
 * any other value, null included, shows 免费.
 */
package com.lanrivo.utils;

import android.widget.TextView;

/**
 * 课程价格标签: 收费课程显示价格，否则显示免费
 */
public class SetPayTypeUtils {

	/**
	 * @param isToll "1"为收费
	 * @param price 价格
	 */
	public static void setPrice(TextView textView, String isToll, String price) {
		if ("1".equals(isToll)) {
			textView.setText("￥" + price);
		} else {
			textView.setText("免费");
		}
	}
}
