/*
 * Keeps one shared list of activities, filled and emptied by callers through addActivity and
 * removeActivity, so that finishAllActivity can finish every one still listed at once.
 */
package com.cyvatix.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，退出时一起关闭
 */
public class ActivityHolder {
	private static final ActivityHolder instance = new ActivityHolder();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityHolder getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		// Loops over a copy so that a removeActivity call during a finish cannot change the list
		// being iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
