/*
 * Reads connectivity from the system ConnectivityManager. Both checks treat missing network info
 * as not connected.
 */
package com.lanrivo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class CheckConnectNet {

	/**
	 * wifi是否已连接
	 */
	public static boolean isWifiConnect(Context context) {
		// Looking up the info by type reports Wi-Fi even when another network is the active one.
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
