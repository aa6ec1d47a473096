/*
 * Base for the app's fragments that mirrors the activity base: onCreateView builds an EmptyLayout,
 * registers a "reConnect" receiver on the host activity and returns the subclass's view from
 * setView. The show methods move the EmptyLayout between its loading, empty and error views and
 * set state, which the receiver checks before calling reLoad. setUserVisibleHint turns visibility
 * changes into onVisible, which calls lazyLoad, or into onInvisible.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.kanak.emptylayout.EmptyLayout;
import com.lanrivo.R;
import com.lanrivo.utils.CheckConnectNet;

public abstract class BaseFragment extends Fragment {
	private EmptyLayout mEmptyLayout;
	protected boolean isVisible;
	protected abstract void lazyLoad();

	public abstract View setView(LayoutInflater inflater);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mEmptyLayout exists only after onCreateView has run, so the show, hide and set methods
		// need to be called after that point.
		mEmptyLayout = new EmptyLayout(getActivity());
		netNeceiver = new NetIsConnectReceiver();
		IntentFilter filter = new IntentFilter("reConnect");
		// The receiver is registered on the host activity and is released in onDestroyView, so a
		// view made again (as in a view pager) registers no second one.
		getActivity().registerReceiver(netNeceiver, filter);
		return setView(inflater);
	}

	public void setEmptyParentView(View view) {
		mEmptyLayout.setView(view);
	}

	/*
	 * 显示数据为空
	 */
	public void showEmpty() {
		state = IS_NODATA;
		mEmptyLayout.setEmptyMessage(getResources().getString(
				R.string.empty_message));
		mEmptyLayout.showEmpty();
	}

	/*
	 * 网络错误 显示
	 */
	public void showError() {
		setErrClick();
		state = IS_NONET;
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

	public void setListView(ListView listView) {
		mEmptyLayout.setListView(listView);
	}

	/*
	 * 点击事件
	 */
	public void setErrClick() {
		mEmptyLayout.setErrorButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent;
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
				// The intent is started through getActivity, so the fragment must still be
				// attached when the error button is pressed.
				getActivity().startActivity(intent);
			}
		});
	}

	/*
	 * 显示正在加载
	 */
	public void showLoading() {
		state = IS_LOADING;
		mEmptyLayout.setLoadingMessage(getResources().getString(
				R.string.loading_message));
		mEmptyLayout.showLoading();
	}

	int IS_NONET = 3;
	int IS_NODATA = 2;
	int IS_LOADING = 1;
	int state = IS_LOADING;

	public abstract void reLoad();

	NetIsConnectReceiver netNeceiver;

	private class NetIsConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (state == IS_NONET) {
				reLoad();
			}
		}
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(netNeceiver);
		super.onDestroyView();
	}

	public Boolean netIsAvailable() {
		// The host activity serves as the context, so this needs an attached fragment; the result
		// is true when either check finds a connection.
		return (CheckConnectNet.isWifiConnect(getActivity()) || CheckConnectNet
				.isNetworkConnected(getActivity()));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getUserVisibleHint reads back the value that super just stored. isVisible is set before
		// the callback so onVisible and onInvisible see the new value. lazyLoad runs on every
		// change to visible, so a subclass that should load only once must keep its own flag.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	/**
	 * 可见
	 */
	protected void onVisible() {
		lazyLoad();
	}

	/**
	 * 不可见
	 */
	protected void onInvisible() {
	}
}
