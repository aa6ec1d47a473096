/*
 * Shows the signed-in user's exams in a pull-to-refresh list, ten per page. onResume resets to
 * page 0 and calls download, which posts the user's uid and the page number to GetExamination.
 * Each successful reply is appended to the adapter through refreshData, and the reply's size
 * decides whether pull-up paging stays on. pageIndex and mAdapter are shared by the refresh
 * listeners, the network callbacks, onResume and reLoad. Tapping an exam that is not yet taken
 * opens its page in WebActivity.
 */
package com.lanrivo.company;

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
import com.lanrivo.body.BodyExamList;
import com.lanrivo.entity.EntityExam;
import com.lanrivo.ui.WebActivity;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 教师考试列表
 */
public class ActivityExamTeacher extends BaseActivity {
	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView common_title;
	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;
	private Context mContext;
	private SimpleDateFormat sdf;
	private ILoadingLayout loadingLayout, loadingLayout2;
	/**
	 * Zero-based page that the next download asks for. Pull-up advances it, and the callbacks step
	 * it back when a page fails or comes back empty.
	 */
	private int pageIndex = 0;
	/**
	 * Used both as the requested page size and as the threshold that ends pull-up paging.
	 */
	private int pageSize = 10;
	private QuickAdapter<EntityExam> mAdapter;
	/**
	 * Handed to the adapter when it is created, so it is the adapter's starting data.
	 */
	private List<EntityExam> list = new ArrayList<EntityExam>();

	@Override
	public void setView() {
		setContentView(R.layout.activity_famous);
		ViewUtils.inject(this);
		mContext = this;
		setEmptyParentView(pullListView);
		setListView(pullListView.getRefreshableView());
		showLoading();
		init();
	}

	private void init() {
		common_left.setVisibility(View.VISIBLE);
		common_title.setText("考试");
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		// (true, false) reaches the labels of the pull-down header; (false, true) below reaches
		// the pull-up footer.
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
				// Starts again from the first page, and the adapter drops what it shows before the
				// reply adds new rows.
				pageIndex = 0;
				mAdapter.clearBotNotify();
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before download because download reads pageIndex when it builds the
				// request body.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
				loadingLayout2.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
			}
		});

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's row 0 is the pull-to-refresh header, so adapter positions are one
				// less than list positions. Tapping the first exam gives position 1, which maps to
				// item 0.
				EntityExam et = mAdapter.getItem(position - 1);
				// KSState "1" marks an exam not yet taken, the same test that convert uses for the
				// red label. Any other value blocks entry with a toast.
				if(et.KSState.equals("1")) {
					mContext.startActivity(new Intent(mContext, WebActivity.class)
					.putExtra("title", et.EName).putExtra("url", et.PageUrl));
				}else {
					Tools.showToastShort(mContext, "您已经参加过此考试!");
				}
			}
		});

		common_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// list is still empty here, so this call only creates the adapter and attaches it to the
		// list.
		refreshData(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init fetches nothing, so this is also the first load, and every return to the screen
		// reloads from page 0. It relies on mAdapter already having been created by init.
		pageIndex = 0;
		mAdapter.clearBotNotify();
		download();
	}

	private void download() {
		String url = UrlManager.getUrl("GetExamination", GetUserInfoObject.getObject(mContext).sCode, "YOUR_GET_EXAMINATION_KEY");
		RequestParams params = new RequestParams();
		// The fixed ETID 0 and the user's uid are sent with every page; only PageIndex changes
		// between calls.
		params.addBodyParameter("ExaminationType_ETID", "0");
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).uid + "");
		params.addBodyParameter("PageIndex", pageIndex + "");
		params.addBodyParameter("PageSize", pageSize + "");
		// Without a network no request is made; the refresh indicator is stopped and the error
		// view is shown instead.
		if (netIsAvailable()) {
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed page is asked for again by the next pull-up.
					if (pageIndex > 0) pageIndex--;
					pullListView.onRefreshComplete();
					showError();
				}

				@Override
				public void onSuccess(ResponseInfo<String> res) {
					// Stopped before parsing so the spinner ends even when the parse below fails;
					// that failure shows the error view.
					pullListView.onRefreshComplete();
					String code = res.result;
					LogUtil.i(code);

					BodyExamList bel;
					try {
						bel = GsonQuick.toObject(code, BodyExamList.class);
					} catch (Exception e) {
						e.printStackTrace();
						showError();
						return;
					}

					// Only errCode "2002" is handled. Its rows are appended after those already
					// shown, and other codes leave the list unchanged.
					if (bel.errCode.equals("2002")) {
						List<EntityExam> eList = bel.Data;
						refreshData(eList);

						// With pageSize 10, a reply of 7 rows allows only pull-down afterwards. A
						// reply of exactly 10 keeps both directions, even if it was the last full
						// page; the next pull-up then gets 0 rows, which the step-back below
						// handles.
						if (eList.size() < pageSize) {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// An empty later page steps back to the last page that had exams; only an
						// empty first page shows the empty view.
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

	private void refreshData(List<EntityExam> mList) {
		if (mAdapter == null) {
			// Rows are built from the shared list. convert fills the description, the start and
			// stop times and the taken/not-taken label.
			mAdapter = new QuickAdapter<EntityExam>(mContext, R.layout.item_exam, list) {
				@Override
				protected void convert(BaseAdapterHelper helper, EntityExam item) {
					helper.setText(R.id.tv_name, item.EDes);
					// A time such as "yyyy-MM-ddTHH:mm:ss..." becomes "yyyy-MM-dd HH:mm:ss",
					// keeping the first 19 characters. A shorter string would make substring
					// throw.
					helper.setText(R.id.tv_start, "开始时间: " + item.StartTime.replace("T", " ").substring(0, 19));
					helper.setText(R.id.tv_stop, "结束时间: " + item.StopTime.replace("T", " ").substring(0, 19));
					// Red "未考试" for KSState "1", green "已考试" for anything else, which matches the
					// click rule.
					if(item.KSState.equals("1")) {
						helper.setTextColor(R.id.state, getResources().getColor(R.color.red));
						helper.setText(R.id.state, "未考试");
					}else {
						helper.setTextColor(R.id.state, getResources().getColor(R.color.green));
						helper.setText(R.id.state, "已考试");
					}
				}
			};
			pullListView.setAdapter(mAdapter);
		}
		mAdapter.addAll(mList);
	}

	@Override
	public void reLoad() {
		// Does nothing until the adapter exists; otherwise empties it and fetches the first page
		// again.
		if (mAdapter != null) {
			mAdapter.clear();
			pageIndex = 0;
			download();
		}
	}
}
