/*
 * Lists the questions tied to the current user as a paged list that reloads on pull-down and
 * extends on pull-up, each row showing the asker's name, avatar, question text and time. setView
 * injects the views and calls init, which sets the pull labels, the pull and item-click listeners
 * and the adapter, then sends the first download. Each download posts the user id, pageIndex and
 * pageSize, and its callback appends the returned rows and sets the pull mode from the page size.
 * Tapping a row opens CKDAActivity for that question. pageIndex is shared state that the pull
 * listeners, the callbacks and reLoad all move.
 */
package com.lanrivo.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import com.lanrivo.body.BodyWendaList;
import com.lanrivo.entity.EntityWenDa;
import com.lanrivo.teacherhome.platform.CKDAActivity;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityMyQuestions extends BaseActivity{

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
	private QuickAdapter<EntityWenDa> mAdapter;
	private Context mContext;
	private ILoadingLayout loadingLayout,loadingLayout2;
	private SimpleDateFormat sdf;
	private List<EntityWenDa> list = new ArrayList<EntityWenDa>();
	
	@Override
	public void setView() {
		// The layout is set before ViewUtils.inject so that the annotated fields can be found in
		// it.
		setContentView(R.layout.activity_famous);
		ViewUtils.inject(this);
		this.mContext = this;
		setEmptyParentView(pullListView);
		setListView(pullListView.getRefreshableView());
		showLoading();
		init();
	}

	private void init() {
		common_left.setVisibility(View.VISIBLE);
		common_title.setText("我的问答");
		// Both pull directions start enabled; each reply narrows or restores this.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		// This header-only proxy labels pull-down, and the footer-only proxy below labels pull-up.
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
				// The rows are cleared before the page 0 request so the fresh first page replaces
				// them instead of being added after them; init creates mAdapter before any pull
				// can happen.
				mAdapter.clearBotNotify();
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"+ sdf.format(new Date()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request, so it asks for the next page, e.g. PageIndex 2 after
				// 1. A failed request steps it back.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"+ sdf.format(new Date()));
				loadingLayout2.setLastUpdatedLabel("最新更新的时间:"+ sdf.format(new Date()));
			}
		});
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies the first list position
				EntityWenDa info= mAdapter.getItem(position - 1);
				// Passes the question id as a string and sets isCompany to true.
				mContext.startActivity(new Intent(mContext, CKDAActivity.class)
				.putExtra("qid", ""+info.qId)
				.putExtra("isCompany", true));
			}
		});
		common_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With the still empty field list this only creates and attaches the adapter, so mAdapter
		// exists before any listener or reply uses it.
		refreshData(list);
		download();
	}
	
	private void download() {
		// The user's sCode and uid are read again on every call.
		String url = UrlManager.getUrl("GetQuestionByUID", GetUserInfoObject.getObject(mContext).sCode, "YOUR_QUESTION_LIST_API_KEY");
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
							pullListView.onRefreshComplete();
							// A failed load-more steps back, so the next pull asks for the same page;
							// a failed first page shows the error view.
							if (pageIndex > 0) pageIndex--;
							else showError();
						}
						@Override
						public void onSuccess(ResponseInfo<String> res) {
							// Both callbacks stop the pull indicator first, whatever the outcome.
							pullListView.onRefreshComplete();
							String code = res.result;
							BodyWendaList bwl;
							// A reply that Gson cannot parse is logged and dropped, and no rows
							// are added.
							try {
								bwl = GsonQuick.toObject(code, BodyWendaList.class);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							// Rows are used only when errCode equals 2002; any other code leaves
							// the list and the pull mode unchanged.
							if (bwl.errCode.equals("2002")) {
								List<EntityWenDa> eList = bwl.data;
								refreshData(eList);
								// For example, 4 rows with pageSize 10 leaves only pull-down, and
								// a full 10 keeps pull-up open for another page.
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

	private void refreshData(List<EntityWenDa> mList) {
		if (mAdapter == null) {
			// Row template for each question; convert fills one recycled row view per item.
			mAdapter = new QuickAdapter<EntityWenDa>(mContext, R.layout.item_mine_question, list) {
				@Override
				protected void convert(BaseAdapterHelper helper, EntityWenDa item) {
						// Replacing T with a space and keeping 19 characters turns
						// yyyy-MM-ddTHH:mm:ss.fff into yyyy-MM-dd HH:mm:ss; crTime needs at least
						// 19 characters.
						String s = item.crTime.replace("T", " ");
						helper.setText(R.id.name, item.qUserInfo_UName);
						helper.setText(R.id.wt, item.qContent);
						helper.setText(R.id.sj, s.substring(0, 19));
						// Loads the asker's avatar from the URL stored on the item.
						helper.setImageUrl(R.id.head, item.qUserInfo_UHeadImage);
				}				
			};
			pullListView.setAdapter(mAdapter);
		}
		// Appends after the existing rows, so the list grows one page per successful pull-up.
		mAdapter.addAll(mList);
	}

	@Override
	public void reLoad() {
		// Does nothing before the adapter exists. Otherwise it clears the rows and refetches
		// from the first page.
		if (mAdapter != null) {
			mAdapter.clear();
			pageIndex = 0;
			download();
		}
	}
}
