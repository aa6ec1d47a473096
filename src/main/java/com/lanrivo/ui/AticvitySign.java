/*
 * Shows the user's sign-in log as a list that loads more rows on pull-up, and posts today's
 * sign-in. setView injects the views and calls init, which wires the buttons, attaches the adapter
 * and fetches page pageIndex. Each pull from the bottom increments pageIndex and calls download
 * again, whose callback appends the rows through refreshData. A sign-in that returns errCode
 * "2002" calls reLoad, which clears the adapter and restarts from page 0. pageIndex, list and
 * mAdapter are the state shared by these paths.
 */
package com.lanrivo.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.baseadapter.BaseAdapterHelper;
import com.solvitia.baseadapter.QuickAdapter;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.body.BodySignList;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntitySign;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.JFHLTools;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 签到: today's sign-in (SetSign) and the user's sign-in log (GetSignList), paged on pull up.
 */
public class AticvitySign extends BaseActivity{

	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView common_title;
	@ViewInject(R.id.btn_sign)
	TextView btn_sign;
	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;

	private Context mContext;
	/**
	 * Zero-based page number sent as PageIndex. It is bumped before each pull-up load and set back
	 * to 0 by reLoad or by an empty page.
	 */
	private int pageIndex = 0;
	/**
	 * Rows asked for per page; also the threshold that decides whether another page may exist.
	 */
	private int pageSize = 10;
	private SimpleDateFormat sdf;
	private ILoadingLayout loadingLayout;
	private QuickAdapter<EntitySign> mAdapter;
	/**
	 * Backing list passed to the QuickAdapter when refreshData first builds it.
	 */
	private List<EntitySign> list = new ArrayList<EntitySign>();

	@Override
	public void setView() {
		setContentView(R.layout.activity_sign);
		ViewUtils.inject(this);
		mContext = this;
		setEmptyParentView(pullListView);
		setListView(pullListView.getRefreshableView());
		showLoading();
		init();
	}

	private void init() {
		common_left.setVisibility(View.VISIBLE);
		common_title.setText("签到");
		// Only pulling from the bottom is enabled, so the refresh listener acts as load-more
		// rather than a reload from the top.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Format for the last-updated label; hh is the hour on a 12-hour clock, so 14:05:09 shows
		// as 02:05:09.
		sdf = new SimpleDateFormat("MM-dd hh:mm:ss");
		// The (false, true) arguments select only the footer loading layout, which matches
		// PULL_FROM_END.
		loadingLayout = pullListView.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel("加载更多");
		loadingLayout.setReleaseLabel("放开即可加载");
		loadingLayout.setRefreshingLabel("正在加载...");
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the next page: after pages 0 and 1 have loaded, this pull requests
				// PageIndex 2. The label is set while that request is still in flight.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
			}
		});
		common_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sign();
			}
		});
		// Builds and attaches the adapter before any data arrives, so download's callback can call
		// mAdapter.getCount() and reLoad's null check passes.
		refreshData(list);
		download();
	}

	/**
	 * Today's sign-in. The server refuses a second one the same day and its message is shown.
	 */
	private void sign() {
		// Without a network the sign-in stops here with a toast, and the list is left untouched.
		if (!netIsAvailable()) {
			Tools.showToastShort(mContext, "网络连接不可用!");
			return;
		}
		String url = UrlManager.getUrl("SetSign", GetUserInfoObject.getObject(mContext).sCode, "YOUR_SIGN_API_KEY");
		RequestParams params = new RequestParams();
		// The user object is parsed again from storage on every call; its uid is sent as text.
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).uid + "");
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Tools.showToastShort(mContext, "签到失败!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				String code = res.result;
				LogUtil.i(code);
				EntityBase eb;
				try {
					// A body that does not parse is dropped: no toast is shown and the list is not
					// reloaded.
					eb = GsonQuick.toObject(code, EntityBase.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (eb.errCode.equals("2002")) {
					Tools.showToastShort(mContext, "签到成功!");
					// The log is fetched again from its first page so the new row shows on top.
					reLoad();
				} else {
					Tools.showToastShort(mContext, eb.errMsg);
				}
			}
		});
	}

	/**
	 * Fetches page pageIndex of the log and appends it to the list. Without a network it stops the
	 * footer spinner and shows the error view instead, leaving pageIndex as it was.
	 */
	private void download() {
		String url = UrlManager.getUrl("GetSignList", GetUserInfoObject.getObject(mContext).sCode, "YOUR_SIGN_API_KEY");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).uid + "");
		params.addBodyParameter("PageIndex", pageIndex + "");
		params.addBodyParameter("PageSize", pageSize + "");
		if (netIsAvailable()) {
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					pullListView.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> res) {
					// The spinner is stopped before parsing, so a body that fails to parse still
					// ends the pull.
					pullListView.onRefreshComplete();
					String code = res.result;
					LogUtil.i(code);
					BodySignList bsl;
					try {
						bsl = GsonQuick.toObject(code, BodySignList.class);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					if (bsl.errCode.equals("2002")) {
						List<EntitySign> eList = bsl.Data;
						refreshData(eList);
						// A page shorter than pageSize is the last one.
						if (eList.size() < pageSize) {
							// With pageSize 10, a page of 7 rows turns pulling off, so nothing
							// after the last page is requested; a full page of 10 keeps pulling
							// on.
							pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
						} else {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}
						if (eList.size() == 0) {
							// An empty page sets pageIndex back to 0, so the next load starts
							// again from the first page.
							pageIndex = 0;
						}
						// pageIndex was just set to 0, so for an empty page this reduces to an
						// empty adapter. An empty later page under rows already shown keeps those
						// rows instead of showing the empty view.
						if (eList.size() == 0 && pageIndex == 0 && mAdapter.getCount() == 0) {
							showEmpty();
						}
					} else {
						Tools.showToastShort(mContext, bsl.errMsg);
					}
				}
			});
		} else {
			pullListView.onRefreshComplete();
			showError();
		}
	}

	/**
	 * The first call builds the adapter over the field list; every call appends mList to it.
	 */
	private void refreshData(List<EntitySign> mList) {
		// Built only once. Each row shows Describe, the converted CrTime and the points prefixed
		// with "+", so IntegralCount 5 shows as "+5".
		if (mAdapter == null) {
			mAdapter = new QuickAdapter<EntitySign>(mContext, R.layout.item_qd, list) {
				@Override
				protected void convert(BaseAdapterHelper helper, EntitySign item) {
					helper.setText(R.id.tv_qd, item.Describe);
					helper.setText(R.id.tv_qd_time, JFHLTools.transformDateToString(item.CrTime));
					helper.setText(R.id.tv_qd_add, "+" + item.IntegralCount);
				}
			};
			pullListView.setAdapter(mAdapter);
		}
		mAdapter.addAll(mList);
	}

	@Override
	public void reLoad() {
		// Does nothing until init has built the adapter. Otherwise it hides the state view, goes
		// back to page 0 and clears the shown rows before fetching, so old rows are not mixed with
		// the new first page.
		if (mAdapter != null) {
			hideView();
			pageIndex = 0;
			mAdapter.clear();
			download();
		}
	}
}
