/*
 * Lazily creates one shared HttpUtils. The method is synchronized so that two first calls cannot
 * build two instances.
 */
package com.lanrivo.utils;

import com.lidroid.xutils.HttpUtils;

/**
 * 全局共用一个HttpUtils
 */
public class HttpTools {
	private static HttpUtils httpUtils;

	public static synchronized HttpUtils getHttpUtilsInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
