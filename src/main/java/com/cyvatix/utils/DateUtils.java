/*
 * Static helpers that compare two timestamp strings, format a Date, and turn a count of seconds
 * into a clock-style string or whole minutes. Each method builds its own SimpleDateFormat, and the
 * methods share no state.
 */
package com.cyvatix.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	@SuppressLint("SimpleDateFormat")
	public static int bijiao(String s1, String s2) {
        // Stays 0 when the times are equal and also when either string fails to parse.
        int flag = 0;
        // Both strings must use slashes in this exact pattern; the dash-separated text from
        // dateFormat does not match it.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date date1 = df.parse(s1);
            Date date2 = df.parse(s2);
            if (date1.getTime() > date2.getTime()) {
                flag = 1;
            } else if (date1.getTime() < date2.getTime()) {
                flag = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return flag;
    }
	/**
	 * 时间格式转换
	 */
	public static String dateFormat(Date date){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}
	/**
	 * 秒数转换为时间字符串
	 */
	public static String secondsToString(int seconds){
		String StrTime="";
		// 125 seconds gives "2:05" and 3725 seconds "1:2:05"; minutes are not padded.
		if(seconds/3600>=1){
			StrTime=seconds/3600+":";
			// These are the minutes left after whole hours: for 3725 seconds, 3725 - 3600 = 125,
			// and 125 / 60 = 2.
			StrTime+=(seconds-seconds/3600*3600)/60+":";
		}else{
			StrTime=(seconds)/60+":";
		}
		StrTime+=seconds%60 <10?"0"+seconds%60 : seconds%60;
		return StrTime;
	}
	/**
	 * 秒数转换为时间字符串，分钟不足两位时补零
	 */
	public static String secondsToStringUpload(int seconds){
		String StrTime="";
		// 125 seconds gives "02:05". In the hour branch, from one hour on, 7265 seconds gives
		// "2:1:05", with minutes unpadded.
		if(seconds/3600>=1){
			StrTime=seconds/3600+":";
			StrTime+=(seconds-seconds/3600*3600)/60+":";
		}else{
			int minutes=(seconds-seconds/3600*3600)/60;
			if(minutes<10){
				StrTime="0"+minutes+":";
			}else{
				StrTime=(seconds)/60+":";
			}
		}
		StrTime+=seconds%60 <10?"0"+seconds%60 : seconds%60;
		return StrTime;
	}
	/**
	 * 秒数转换为分钟数
	 */
	public static int secondsToMinute(int seconds){
		// Integer division truncates, so 119 seconds gives 1.
		return seconds/60;
	}
}
