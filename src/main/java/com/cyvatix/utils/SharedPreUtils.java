/*
 * Reads and writes booleans and strings in one app-private preferences file named by sharePreName.
 * Each call reopens that file through getSharedPre, and each write is committed before the method
 * returns.
 */
package com.cyvatix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreUtils {
	public static final String sharePreName="preferences_liantongxiaowei";

	public static SharedPreferences getSharedPre(Context context) {
		return context.getSharedPreferences(sharePreName, Context.MODE_PRIVATE);
	}
	
	public static boolean getBoolean(Context context, String name) {
		// A key that was never set reads as false.
		return getSharedPre(context).getBoolean(name, false);
	}

	public static void setBoolean(Context context, String pname, boolean pvalue) {
		Editor editor = getSharedPre(context).edit();
		editor.putBoolean(pname, pvalue);
		// commit writes synchronously; its success flag is not returned.
		editor.commit();
	}
	/**
	 * SharedPreferences保存信息
	 */
	public static void setInfo(Context context, String pname, String pvalue) {
		Editor editor = getSharedPre(context).edit();
		editor.putString(pname, pvalue);
		editor.commit();
	}
	/**
	 * SharedPreferences读取信息
	 */
	public static String getInfo(Context context, String pname) {
		// A key that was never set reads as an empty string.
		return getSharedPre(context).getString(pname, "");
	}
	
}
