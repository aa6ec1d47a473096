/*
 * Shows a balance figure and a paged log of balance entries for the user that GetUserInfoObject
 * returns. setView injects the views, hands the inner list to the base class and shows the loading
 * view. It then calls init, which sets up the pull-to-refresh control and requests page zero of
 * the log; getBlance fetches the balance total in a separate request. Each download posts UID,
 * pageIndex and pageSize, and a good reply adds rows to the shared list through mAdapter. The
 * callbacks keep pageIndex in step with the last page that loaded and switch the base class's
 * error and empty views.
 */
package com.lanrivo.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.baseadapter.BaseAdapterHelper;
import com.solvitia.baseadapter.QuickAdapter;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.body.BodyBalance;
import com.lanrivo.entity.EntityBlance;
import com.lanrivo.entity.EntityUser;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityBlanceDetails extends BaseActivity {

	/**
	 * Set to this activity in setView; the adapter, user lookups and colour lookups all use it.
	 */
	Context mContext;

	@ViewInject(R.id.common_left)
	ImageButton back;
	@ViewInject(R.id.common_title)
	TextView title;
	@ViewInject(R.id.tv_num)
	TextView tv_num;

	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;
	/**
	 * From the getLoadingLayoutProxy arguments in init, loadingLayout labels the header indicator
	 * and loadingLayout2 the footer indicator.
	 */
	private ILoadingLayout loadingLayout, loadingLayout2;
	/**
	 * Zero-based page number sent as PageIndex; the pull listeners and callbacks move it.
	 */
	private int pageIndex = 0;
	/**
	 * Rows asked for per page; a shorter reply is taken as the last page.
	 */
	private int pageSize = 10;
	private QuickAdapter<EntityBlance> mAdapter;
	/**
	 * Handed to the adapter when it is built; later pages go in through mAdapter.addAll.
	 */
	private List<EntityBlance> list = new ArrayList<EntityBlance>();
	private SimpleDateFormat sdf;

	@Override
	public void setView() {
		setContentView(R.layout.activity_balance);
		// ViewUtils.inject fills the @ViewInject fields, so it has to run before setListView and
		// init read them.
		ViewUtils.inject(this);
		mContext = this;

		setListView(pullListView.getRefreshableView());
		showLoading();
		init();
		// The balance request runs on its own and does not use the log's paging state.
		getBlance();
	}

	private void init() {
		back.setVisibility(View.VISIBLE);
		title.setText("学币详情");

		// At first only pulling up to load more is allowed; onSuccess sets the mode again after
		// each good page.
		pullListView.setMode(Mode.PULL_FROM_END);
		// "HH" is the 24-hour clock, as the pattern has no AM/PM marker.
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		loadingLayout = pullListView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel("刷新");
		loadingLayout.setReleaseLabel("放开即可刷新");
		loadingLayout.setRefreshingLabel("正在加载...");

		loadingLayout2 = pullListView.getLoadingLayoutProxy(false, true);
		loadingLayout2.setPullLabel("加载更多");
		loadingLayout2.setReleaseLabel("放开即可加载");
		loadingLayout2.setRefreshingLabel("正在加载...");

		pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				hideView();
				// Pulling down starts again at page zero.
				pageIndex = 0;
				mAdapter.clearBotNotify();
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The page number advances before the request. A failed request or a reply
				// other than "2002" steps it back.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
				// On load-more, both the header and the footer show when the last pull happened.
				loadingLayout2.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshData(list);
		download();
	}

	private void download() {
		// The URL is built from the method name and the user's sCode; the same user lookup
		// supplies UID below.
		String url = UrlManager.getUrl("GetMoneyLog", GetUserInfoObject.getObject(mContext).sCode, "YOUR_BALANCE_API_KEY");
		RequestParams params = new RequestParams();
		// Appending "" turns the numbers into form text, as for PageIndex and PageSize.
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).uid + "");
		params.addBodyParameter("PageIndex", pageIndex + "");
		params.addBodyParameter("PageSize", pageSize + "");
		if (netIsAvailable()) {
			HttpTools.getHttpUtilsInstance().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// The indicator is stopped first, so it ends whatever the outcome.
					pullListView.onRefreshComplete();
					// A failed load-more steps back, so the next pull asks for the same page;
					// a failed first page shows the error view.
					if (pageIndex > 0) pageIndex--;
					else showError();
				}

				@Override
				public void onSuccess(ResponseInfo<String> res) {
					pullListView.onRefreshComplete();
					String code = res.result;
					BodyBalance bb;
					try {
						bb = GsonQuick.toObject(code, BodyBalance.class);
					} catch (Exception e) {
						e.printStackTrace();
						// An unreadable reply is taken as a failed request.
						if (pageIndex > 0) pageIndex--;
						else showError();
						return;
					}
					// Only errCode "2002" updates the list. Any other code leaves the rows and
					// pull mode as they were, and a load-more steps back.
					if (bb.errCode.equals("2002")) {
						List<EntityBlance> eList = bb.data;
						// New rows go after the rows already shown.
						refreshData(eList);
						// With pageSize 10, a page of 7 rows turns pulling off; a full page of 10
						// keeps load-more, and if the next page is empty it falls to the step-back
						// below.
						if (eList.size() < pageSize) {
							pullListView.setMode(Mode.DISABLED);
						} else {
							pullListView.setMode(Mode.PULL_FROM_END);
						}
						// The empty view shows only for an empty first page. An empty later
						// page steps pageIndex back to the last page that had rows.
						if (eList.size() == 0 && pageIndex == 0) {
							showEmpty();
						} else if (eList.size() == 0) {
							pageIndex--;
						}
					} else if (pageIndex > 0) {
						pageIndex--;
					}
				}

			});
		} else {
			// With no network nothing is sent; the indicator is stopped and the error view shown.
			pullListView.onRefreshComplete();
			showError();
		}
	}

	/**
	 * Builds the adapter on the first call, which comes from init with the empty list, and sets it
	 * on the list view; each call, that first one included, then appends mList.
	 */
	private void refreshData(List<EntityBlance> mList) {
		if (mAdapter == null) {
			mAdapter = new QuickAdapter<EntityBlance>(mContext, R.layout.item_qd, list) {

				@Override
				protected void convert(BaseAdapterHelper helper, EntityBlance item) {
					// CrTime is turned from yyyy-MM-ddTHH:mm:ss... into yyyy-MM-dd HH:mm:ss by
					// swapping T for a space and keeping 19 characters; it must be at least 19
					// characters long, or substring throws.
					String s = item.CrTime.replace("T", " ");
					// A null or empty MRem shows a fixed placeholder text.
					if (TextUtils.isEmpty(item.MRem)) {
						helper.setText(R.id.tv_qd, "暂无说明");
					} else {
						helper.setText(R.id.tv_qd, item.MRem);
					}
					helper.setText(R.id.tv_qd_time, s.substring(0, 19));
					// Every amount is drawn in red.
					helper.setTextColor(R.id.tv_qd_add, mContext.getResources().getColor(R.color.red));
					helper.setText(R.id.tv_qd_add, item.MSum);
				}
			};
			pullListView.setAdapter(mAdapter);
		}
		mAdapter.addAll(mList);
	}

	@Override
	public void reLoad() {
		// Before init has built the adapter, reLoad does nothing.
		if (mAdapter != null) {
			// The rows are cleared, so the log is fetched again from the first page.
			mAdapter.clear();
			pageIndex = 0;
			download();
		}
	}

	/**
	 * Makes one unpaged request without a network check. Only a reply holding "{" is read, and its
	 * "Data" field becomes the balance text. A failure leaves tv_num unchanged.
	 */
	private void getBlance() {
		EntityUser user = GetUserInfoObject.getObject(mContext);
		String url = UrlManager.getUrl("GetBalance", user.sCode, "YOUR_BALANCE_API_KEY");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", user.uid + "");
		HttpTools.getHttpUtilsInstance().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				String code = res.result;
				if (code.contains("{")) {
					tv_num.setText(GsonQuick.getString(code, "Data"));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

		});
	}
}
