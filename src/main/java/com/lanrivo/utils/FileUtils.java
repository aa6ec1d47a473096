/*
 * Formats byte counts for display and supplies the folder where recorded audio files are kept.
 */
package com.lanrivo.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件大小格式化和语音文件目录
 */
public class FileUtils {

	/**
	 * 字节数转为B/KB/MB/GB，保留两位小数
	 */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Divides by 1024 until the value is under 1024 or the unit is GB. For example, 1536 gives
		// "1.50KB", and sizes above GB stay in GB; no space separates the number from the unit.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}

	/**
	 * 语音文件的保存目录(以/结尾)，不存在时创建
	 */
	public static String getMP3Path(Context context) {
		File root = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so internal
		// storage is used instead.
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, "Record");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
