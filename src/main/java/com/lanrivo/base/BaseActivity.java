/*
 * Base for the app's activities: onCreate drops the title bar, adds the activity to
 * ActivityHolder, builds an EmptyLayout and a receiver for the "reConnect" broadcast, and then
 * calls the subclass's setView. The show methods switch the EmptyLayout between its loading, empty
 * and error views and record which one is up in state. The receiver reads state and calls the
 * subclass's reLoad. replaceFragment swaps fragments inside the container id given earlier through
 * setFragmentContainer, and onDestroy undoes the registrations made in onCreate.
 */
package com.lanrivo.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.kanak.emptylayout.EmptyLayout;
import com.lanrivo.R;
import com.lanrivo.utils.CheckConnectNet;
import com.lanrivo.utils.FragmentUtils;
import com.cyvatix.utils.ActivityHolder;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * fragmentManager 用来管理本Activity中所有的fragment
	 */
	protected FragmentManager mFragmentManager;

	/**
	 * 当前的fragment 避免重复连续添加同一个fragment
	 */
	protected Fragment mCurrentFragment;

	/**
	 * fragment的容器id
	 */
	private int container;

	private EmptyLayout mEmptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, which is why this runs
		// before setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFragmentManager = getSupportFragmentManager();
		ActivityHolder.getInstance().addActivity(this);
		mEmptyLayout = new EmptyLayout(this);
		netNeceiver = new NetIsConnectReceiver();
		registerReceiver(netNeceiver, new IntentFilter("reConnect"));
		// setView runs last so the fragment manager, EmptyLayout and receiver already exist when
		// the subclass builds its screen and calls setEmptyParentView or setListView.
		setView();
		

	}
	public void setEmptyParentView(View view){
		mEmptyLayout.setView(view);
	}
	/**
	 * setFragmentContainer must be called first, or container stays 0. The returned fragment
	 * becomes mCurrentFragment, which the next call passes back as the one to switch away from.
	 */
	protected void replaceFragment(Class<? extends Fragment> newFragment) {
		mCurrentFragment = FragmentUtils.switchFragment(mFragmentManager,
				container, mCurrentFragment, newFragment, null, false);
	}

	protected int setFragmentContainer(int id) {
		return this.container = id;
	}

	public abstract void setView();

	public void setListView(ListView listView) {
		mEmptyLayout.setListView(listView);
	}

	/*
	 * 显示数据为空
	 */
	public void showEmpty() {
		state=IS_NODATA;
		mEmptyLayout.setEmptyMessage(getResources().getString(
				R.string.empty_message));
		mEmptyLayout.showEmpty();
	}

	/*
	 * 网络错误 显示
	 */
	public void showError() {
		// The settings listener is installed again each time the error view is shown.
		setErrClick();
		state=IS_NONET;
		mEmptyLayout.setErrorMessage(getResources().getString(
				R.string.error_message));
		mEmptyLayout.showError();
	}

	/*
	 * 隐藏
	 */
	public void hideView() {
		mEmptyLayout.hideAll();
	}

	/*
	 * 点击事件
	 */
	public void setErrClick() {
		mEmptyLayout.setErrorButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent;
				// Above API 10 the public wireless settings action is used; on older releases the
				// settings screen is opened by its explicit component name.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);
				}
				startActivity(intent);
			}
		});
	}

	/*
	 * 显示正在加载
	 */
	public void showLoading() {
		state=IS_LOADING;
		mEmptyLayout.setLoadingMessage(getResources().getString(
				R.string.loading_message));
		mEmptyLayout.showLoading();
	}

	/**
	 * These are plain instance ints, not constants. state starts at IS_LOADING and only the show
	 * methods change it, so hideView leaves the last value in place.
	 */
	int IS_NONET = 3;
	int IS_NODATA = 2;
	int IS_LOADING = 1;
	int state = IS_LOADING;

	public abstract void reLoad();

	NetIsConnectReceiver netNeceiver;

	private class NetIsConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A reconnect broadcast reloads only after a network error was shown, so screens that
			// show data or an empty result are not fetched again.
			if (state == IS_NONET) {
				reLoad();
			}
		}
	}

	public Boolean netIsAvailable() {
		return (CheckConnectNet.isWifiConnect(this) || CheckConnectNet
				.isNetworkConnected(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onDestroy() {
		finish();
ActivityHolder.getInstance().removeActivity(this);
		// The receiver is unregistered before super.onDestroy, pairing with its registration in
		// onCreate.
		unregisterReceiver(netNeceiver);
		super.onDestroy();
	}
}
