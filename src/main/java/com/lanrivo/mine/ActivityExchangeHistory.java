/*
 * Lists the products recorded for the current user, each row showing a name, a time and a count,
 * as a paged list that reloads on pull-down and extends on pull-up. setView injects the views and
 * calls init, which sets the pull labels and listeners, creates the adapter through refreshData
 * and sends the first download. Each download posts the user id, pageIndex and pageSize, and its
 * callback appends the returned rows and sets the pull mode from the page size. pageIndex is
 * shared state that the pull listeners, the callbacks and reLoad all move.
 */
package com.lanrivo.mine;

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
import com.lanrivo.body.BodyProductList;
import com.lanrivo.entity.EntityProduct;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityExchangeHistory extends BaseActivity{

	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView common_title;
	
	/**
	 * Zero-based page number sent as PageIndex.
	 */
	private int pageIndex = 0;
	/**
	 * Rows asked for per request; a reply with fewer rows than this is treated as the last page.
	 */
	private int pageSize = 10;
	
	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;
	private QuickAdapter<EntityProduct> mAdapter;
	private Context mContext;
	private ILoadingLayout loadingLayout,loadingLayout2;
	/**
	 * Formats the last-updated time in the pull headers as month-day and time to the second.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Backing list given to the adapter when it is created; it starts empty.
	 */
	private List<EntityProduct> list = new ArrayList<EntityProduct>();
	
	@Override
	public void setView() {
		// The layout is set before ViewUtils.inject, because injection looks up each @ViewInject
		// field by id in that layout.
		setContentView(R.layout.activity_famous);
		ViewUtils.inject(this);
		this.mContext = this;
		setEmptyParentView(pullListView);
		setListView(pullListView.getRefreshableView());
		// The loading state is shown before init sends the first request.
		showLoading();
		init();
	}

	private void init() {
		common_left.setVisibility(View.VISIBLE);
		common_title.setText("兑换记录");
		// Both pull directions start enabled; each reply narrows or restores this.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		// Header-only proxy, so these labels apply to pull-down and the proxy below applies to
		// pull-up.
		loadingLayout = pullListView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel("刷新");
		loadingLayout.setReleaseLabel("放开即可刷新");
		loadingLayout.setRefreshingLabel("正在加载...");
		loadingLayout2 = pullListView.getLoadingLayoutProxy(false, true);
		loadingLayout2.setPullLabel("加载更多");
		loadingLayout2.setReleaseLabel("放开即可加载");
		loadingLayout2.setRefreshingLabel("正在加载...");
		
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				hideView();
				pageIndex = 0;
				// Old rows go first so page 0 is not appended after them. init() builds mAdapter
				// before any pull can happen, so it is not null here.
				mAdapter.clearBotNotify();
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"+ sdf.format(new Date()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, so the next call sends PageIndex 1 after 0,
				// always with PageSize 10. A failed request steps it back.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"+ sdf.format(new Date()));
				loadingLayout2.setLastUpdatedLabel("最新更新的时间:"+ sdf.format(new Date()));
			}
		});
		common_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Called with the still empty field list, this only creates and attaches the adapter, so
		// mAdapter exists before any pull or reply uses it.
		refreshData(list);
		download();
	}
	
	private void download() {
		String url = UrlManager.getUrl("GetPresentToUserList", GetUserInfoObject.getObject(mContext).sCode, "YOUR_PRESENT_LIST_API_KEY");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", "" + GetUserInfoObject.getObject(mContext).uid);
		params.addBodyParameter("PageIndex", "" + pageIndex);
		params.addBodyParameter("PageSize", "" + pageSize);
		// Without a network no request is sent; the pull indicator is stopped and the error view
		// is shown.
		if (netIsAvailable()) {
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String message) {
							// Both callbacks stop the pull indicator first, whatever the outcome.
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
							BodyProductList bpl;
							// A reply that Gson cannot parse is logged and dropped, and no rows
							// are added.
							try {
								bpl = GsonQuick.toObject(code, BodyProductList.class);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							// Rows are used only when errCode equals 2002; any other code leaves
							// the list and the pull mode unchanged.
							if (bpl.errCode.equals("2002")) {
								List<EntityProduct> eList = bpl.Data;
								refreshData(eList);
								// For example, 7 rows with pageSize 10 turns off pull-up, and 10
								// rows keeps both directions, so the next pull-up may come back
								// empty.
								if (eList.size() < pageSize) {
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									pullListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// The empty view shows only for an empty first page. An empty later
								// page steps pageIndex back to the last page that had rows.
								if (eList.size() == 0 && pageIndex == 0) {
									showEmpty();
								} else if (eList.size() == 0) {
									pageIndex--;
								}
							}
						}
					});
		} else {
			pullListView.onRefreshComplete();
			showError();
		}
	}

	private void refreshData(List<EntityProduct> mList) {
		if (mAdapter == null) {
			// Row template for each product; convert fills one recycled row view per item.
			mAdapter = new QuickAdapter<EntityProduct>(mContext, R.layout.item_qd, list) {
				@Override
				protected void convert(BaseAdapterHelper helper, EntityProduct item) {
						// Replacing T with a space and keeping 19 characters turns
						// yyyy-MM-ddTHH:mm:ss.fff into yyyy-MM-dd HH:mm:ss; CrTime needs at least
						// 19 characters.
						String s = item.CrTime.replace("T", " ");
						helper.setText(R.id.tv_qd, item.PName);
						helper.setText(R.id.tv_qd_time, s.substring(0, 19));
						helper.setTextColor(R.id.tv_qd_add, mContext.getResources().getColor(R.color.red));
						helper.setText(R.id.tv_qd_add, "数量: "+item.PCount);
				}				
			};
			pullListView.setAdapter(mAdapter);
		}
		// Appends after the existing rows, which is why pull-down and reLoad clear the adapter
		// before page 0 is fetched.
		mAdapter.addAll(mList);
	}

	@Override
	public void reLoad() {
		// Clears the rows and refetches from the first page.
		if (mAdapter != null) {
			mAdapter.clear();
			pageIndex = 0;
			download();
		}
	}
}
