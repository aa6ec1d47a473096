/*
 * Builds API addresses as BASE_URL followed by action/sCode/key, so getUrl("SetSign", c, k) ends
 * in SetSign/c/k.
 */
package com.lanrivo.utils;

/**
 * 接口地址: 服务地址/动作/企业编码/key
 */
public class UrlManager {
	public static final String BASE_URL = "http://www.appserver.example/WebServer/WebServerApi.ashx/";

	public static String getUrl(String action, String sCode, String key) {
		return BASE_URL + action + "/" + sCode + "/" + key;
	}
}
