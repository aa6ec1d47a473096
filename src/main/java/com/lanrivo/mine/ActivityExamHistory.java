/*
 * Lists the user's exam records page by page, and a tap on a record opens its PageUrl in
 * WebActivity, titled with its EName. setView hands the pull list to the base class, shows the
 * loading view and calls init, which sets up pull-down refresh, pull-up load-more and row taps,
 * then requests page zero. Each download posts the user's UID, a fixed exam type of "0", pageIndex
 * and pageSize. A good reply adds rows through mAdapter to the shared list. The pull mode moves
 * between BOTH and PULL_FROM_START, so refresh stays available after the last page.
 */
package com.lanrivo.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.lanrivo.body.BodyExamList;
import com.lanrivo.entity.EntityExam;
import com.lanrivo.ui.WebActivity;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityExamHistory extends BaseActivity {

	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView common_title;

	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;

	/**
	 * Set to this activity in setView; used for the adapter, user lookups and starting
	 * WebActivity.
	 */
	private Context mContext;

	private ILoadingLayout loadingLayout;
	private ILoadingLayout loadingLayout2;
	private SimpleDateFormat sdf;
	/**
	 * Zero-based page number sent as PageIndex; moved by the pull listeners and callbacks.
	 */
	private int pageIndex = 0;
	/**
	 * Rows per page; a shorter reply ends load-more.
	 */
	private int pageSize = 10;
	private QuickAdapter<EntityExam> mAdapter;
	/**
	 * Handed to the adapter when it is built; later pages are added through mAdapter.addAll.
	 */
	private List<EntityExam> list = new ArrayList<EntityExam>();

	@Override
	public void setView() {
		setContentView(R.layout.activity_famous);
		ViewUtils.inject(this);
		mContext = this;
		// The pull list is passed to setEmptyParentView before it is given to setListView.
		setEmptyParentView(pullListView);
		setListView(pullListView.getRefreshableView());
		showLoading();
		init();
	}

	private void init() {
		common_left.setVisibility(View.VISIBLE);
		common_title.setText("考试记录");

		// At first both refresh and load-more are allowed; onSuccess sets the mode again after
		// each good page.
		pullListView.setMode(Mode.BOTH);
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

				// Pulling down starts again at page zero.
				pageIndex = 0;
				mAdapter.clearBotNotify();
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Advanced before the request. A failed request steps it back; a non-"2002"
				// reply keeps the advanced index.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
				loadingLayout2.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
			}
		});

		pullListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the list's header view takes position 0
				EntityExam et = mAdapter.getItem(position - 1);
				// The record's EName and PageUrl go to WebActivity as the "title" and "url"
				// extras.
				mContext.startActivity(new Intent(mContext, WebActivity.class).putExtra("title", et.EName).putExtra("url", et.PageUrl));

			}
		});
		common_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshData(list);
		download();
	}

	private void download() {
		String url = UrlManager.getUrl("GetExaminationToUser", GetUserInfoObject.getObject(mContext).sCode, "YOUR_EXAM_API_KEY");
		RequestParams params = new RequestParams();
		// Every request sends exam type "0".
		params.addBodyParameter("ExaminationType_ETID", "0");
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
					// The raw reply is logged before it is parsed.
					LogUtil.i(code);
					BodyExamList bel;
					try {
						bel = GsonQuick.toObject(code, BodyExamList.class);
					} catch (Exception e) {
						e.printStackTrace();
						// An unreadable reply is taken as a failed request.
						if (pageIndex > 0) pageIndex--;
						else showError();
						return;
					}
					// Only errCode "2002" adds rows or changes the pull mode.
					if (bel.errCode.equals("2002")) {
						List<EntityExam> eList = bel.Data;
						refreshData(eList);
						// With pageSize 10, a page of 7 rows leaves only pull-down refresh; a full
						// page keeps both, and if the next page is empty it falls to the step-back
						// below.
						if (eList.size() < pageSize) {
							pullListView.setMode(Mode.PULL_FROM_START);
						} else {
							pullListView.setMode(Mode.BOTH);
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
			// With no network nothing is sent; the indicator is stopped and the error view shown.
			pullListView.onRefreshComplete();
			showError();
		}
	}

	/**
	 * Builds the adapter on the first call, which comes from init with the empty list, and sets it
	 * on the list view; each call, that first one included, then appends mList.
	 */
	private void refreshData(List<EntityExam> mList) {
		if (mAdapter == null) {
			mAdapter = new QuickAdapter<EntityExam>(mContext, R.layout.item_exam_history, list) {

				@Override
				protected void convert(BaseAdapterHelper helper, EntityExam item) {

					// A null or empty EName shows a fixed placeholder name.
					if (TextUtils.isEmpty(item.EName)) {
						helper.setText(R.id.tv_name, "未知试卷名称");
					} else {
						helper.setText(R.id.tv_name, item.EName);
					}
					// CrTime has its T swapped for a space and is cut to 19 characters, as
					// yyyy-MM-dd HH:mm:ss; a shorter value makes substring throw.
					helper.setText(R.id.tv_start, "时间: " +item.CrTime.replace("T", " ").substring(0,19));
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
			// The rows are cleared, so the exams are fetched again from the first page.
			mAdapter.clear();
			pageIndex = 0;
			download();
		}
	}
}
