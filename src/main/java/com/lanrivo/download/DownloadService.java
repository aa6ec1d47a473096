/*
 * A started service that owns the single DownloadManager, which is created lazily on the first
 * request. When the service is destroyed, it saves each task's state.
 */
package com.lanrivo.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * 下载服务：持有唯一的下载管理器，下载期间保持运行
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext();
		// Rebuilt only when none exists or when it was created with another application context;
		// creating it also starts this service.
		if (DOWNLOAD_MANAGER == null || DOWNLOAD_MANAGER.getContext() != appContext) {
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; callers reach the manager through the static getter.
		return null;
	}

	@Override
	public void onDestroy() {
		if (DOWNLOAD_MANAGER != null) {
			try {
				DOWNLOAD_MANAGER.backupDownloadInfoList();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}

}
