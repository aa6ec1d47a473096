/*
 * Turns server timestamps into display text by dropping the T separator and any fractional
 * seconds.
 */
package com.cyvatix.utils;

/**
 * 时间显示
 */
public class JFHLTools {

	/**
	 * "2016-03-01T10:20:30.123"转为"2016-03-01 10:20:30"；已是该格式的原样返回
	 */
	public static String transformDateToString(String time) {
		if (time == null) {
			return "";
		}
		String s = time.replace("T", " ");
		int dot = s.lastIndexOf(".");
		return dot > 0 ? s.substring(0, dot) : s;
	}
}
