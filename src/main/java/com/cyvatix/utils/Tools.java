/*
 * Small helpers for toasts, for recursive file deletion, and for building a course's download
 * directory.
 */
package com.cyvatix.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

public class Tools {

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 删除文件，文件夹连同其中的内容一起删除
	 */
	public static void DeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first, because File.delete leaves a non-empty directory
					// in place.
					DeleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 课程(cid)下载课时的保存目录(以/结尾)，不存在时创建
	 */
	public static String getPath(Context context, String cid) {
		// Falls back to internal storage when external storage is unavailable. For example, cid
		// "12" gives a path ending in download/12/.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, "download" + File.separator + cid);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
