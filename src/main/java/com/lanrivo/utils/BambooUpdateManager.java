/*
 * Checks the server config for a newer Android version and offers to install it. checkAppCode
 * posts to GetSysConfig. When the answer has errCode "2002" and an AndroidVersions that
 * compareVersion ranks above the installed versionName, showNoticeDialog asks the user. Confirming
 * calls downloadApk, which saves the package as update.apk and passes it to installApk. A failed
 * check is ignored; a failed download shows a toast. mContext must be able to show dialogs, since
 * both dialogs are built on it.
 */
package com.lanrivo.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;
import com.lanrivo.body.BodySysInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 检查更新: 服务器的AndroidVersions比本应用的versionName新时询问用户，确定后下载AndroidUrl并安装
 */
public class BambooUpdateManager {
	/**
	 * Built straight from BASE_URL rather than through getUrl, so no code or key segments follow.
	 */
	private static final String URL = UrlManager.BASE_URL + "GetSysConfig/-1";
	private Context mContext;

	public BambooUpdateManager(Context context) {
		mContext = context;
	}

	public void checkAppCode() {
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				BodySysInfo bsi;
				try {
					bsi = GsonQuick.toObject(res.result, BodySysInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// The data null check stops an answer without data from throwing. A server version
				// that is equal or older shows nothing.
				if ("2002".equals(bsi.errCode) && bsi.data != null
						&& compareVersion(bsi.data.AndroidVersions, getVersionName()) > 0) {
					showNoticeDialog(bsi.data.AndroidVersions, bsi.data.AndroidUrl);
				}
			}
		});
	}

	private String getVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields "0", which any server version with a non-zero part
			// outranks.
			return "0";
		}
	}

	/**
	 * 按点分隔的数字逐段比较，如"1.10" > "1.9"，"2" > "1.0"，"1" = "1.0"
	 */
	static int compareVersion(String v1, String v2) {
		// Null is treated as an empty string, which splits into one empty part and so compares as
		// 0.
		String[] a = (v1 == null ? "" : v1.trim()).split("\\.");
		String[] b = (v2 == null ? "" : v2.trim()).split("\\.");
		// Missing parts count as 0, so "1" and "1.0" tie. For "1.10" against "1.9", the first
		// parts are 1 and 1, then 10 beats 9, so the result is 1.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		// Non-digit characters are stripped before parsing, so "2-beta" reads as 2 and "rc" reads
		// as 0.
		String digits = s.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private void showNoticeDialog(String version, final String apkUrl) {
		new AlertDialog.Builder(mContext).setTitle("软件更新")
				.setMessage("发现新版本 " + version + "，是否下载更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(apkUrl);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadApk(String apkUrl) {
		// External app storage is preferred. getExternalFilesDir returns null when that storage is
		// unavailable, so internal storage is the fallback.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		final File apk = new File(dir, "update.apk");
		// Any earlier update.apk is removed first. The two false arguments ask xUtils not to
		// resume a partial download and not to rename the file from the server's name.
		apk.delete();
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setMessage("正在下载...");
		// The dialog cannot be cancelled, so it stays until one of the callbacks dismisses it.
		progress.setCancelable(false);
		progress.show();
		HttpTools.getHttpUtilsInstance().download(apkUrl, apk.getAbsolutePath(), false, false, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> res) {
				progress.dismiss();
				installApk(apk);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progress.dismiss();
				LogUtil.i("update failure: " + msg);
				Tools.showToastShort(mContext, "下载失败!");
			}
		});
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
