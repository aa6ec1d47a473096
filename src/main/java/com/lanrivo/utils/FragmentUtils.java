/*
 * Switches fragments in a container while keeping one instance per class, tagged with the class
 * name. switchFragment finds or creates the target, shows it and hides the current one.
 * replaceFragment clears the container but uses the same tag, so a later switchFragment reuses
 * that instance.
 */
package com.lanrivo.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment切换: 每个Fragment以类名为tag只保留一个实例，切换时隐藏当前的、显示目标
 */
public class FragmentUtils {

	/**
	 * 切换到newClass的实例(没有则创建并添加)，返回该实例
	 */
	public static Fragment switchFragment(FragmentManager manager, int container, Fragment current,
			Class<? extends Fragment> newClass, Bundle args, boolean addToBackStack) {
		// 先执行之前提交的切换，才能按tag找到已添加的Fragment
		manager.executePendingTransactions();
		String tag = newClass.getName();
		Fragment target = manager.findFragmentByTag(tag);
		FragmentTransaction ft = manager.beginTransaction().setReorderingAllowed(true);
		if (target == null) {
			try {
				// newInstance needs a public no-argument constructor; any failure is rethrown as
				// an unchecked exception that names the tag.
				target = newClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("无法创建 " + tag, e);
			}
			ft.add(container, target, tag);
		}
		// Hiding is skipped when current is already the target, so switching to the shown fragment
		// leaves it visible.
		if (current != null && current != target) {
			ft.hide(current);
		}
		ft.show(target);
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved.
		ft.commitAllowingStateLoss();
		return target;
	}

	/**
	 * 用fragment替换容器中的全部内容(tag为类名，之后switchFragment能找到它)。
	 * 与同一批里尚未执行的添加合并执行，被替换掉的Fragment不会被创建
	 */
	public static void replaceFragment(FragmentManager manager, int container, Fragment fragment) {
		manager.beginTransaction().setReorderingAllowed(true)
				.replace(container, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
	}
}
