/*
 * Lists teachers from GetTeacherUserList in a pull-to-refresh list, ten per page, and loads page 0
 * as soon as init has built the adapter. download posts fixed filter fields plus the page number,
 * and each successful reply is appended by refreshData. The reply's size switches pull-up paging
 * on or off. pageIndex and mAdapter are shared between the refresh listeners, the network
 * callbacks and reLoad. Tapping a teacher opens ActivityTeacherHome for that teacher's UID with
 * the company flag set.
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
import com.lanrivo.body.BodyTeacherList;
import com.lanrivo.entity.EntityTeacher;
import com.lanrivo.teacherhome.platform.ActivityTeacherHome;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 名师列表
 */
public class ActivityFamousTeacher extends BaseActivity {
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
	 * Zero-based page sent in the next request. Pull-up raises it, and the callbacks lower it
	 * again after a failed or empty page.
	 */
	private int pageIndex = 0;
	/**
	 * Both the PageSize sent to the server and the row count below which pull-up is turned off.
	 */
	private int pageSize = 10;
	private QuickAdapter<EntityTeacher> mAdapter;
	private List<EntityTeacher> list = new ArrayList<EntityTeacher>();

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
		common_title.setText("问答");
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		// The first proxy holds the pull-down header labels and the second the pull-up footer
		// labels. Both get a last-updated time from sdf after each pull.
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
				// Resets paging so the reply starts the list over from the first teacher.
				pageIndex = 0;
				mAdapter.clearBotNotify();
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before download, since download reads pageIndex into the request body.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
				loadingLayout2.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
			}
		});

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 of the list is the refresh header, so one is subtracted to reach the
				// adapter item.
				EntityTeacher et = mAdapter.getItem(position - 1);
				// The tapped teacher's UID goes as "tuid", together with isCompany true.
				mContext.startActivity(new Intent(mContext, ActivityTeacherHome.class)
				.putExtra("tuid", et.UID).putExtra("isCompany", true));
			}
		});

		common_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// list is empty at this point, so refreshData only creates and attaches the adapter;
		// download then fetches page 0. No onResume reload exists here, so rows stay as they were
		// when the user comes back.
		refreshData(list);
		download();
	}

	private void download() {
		String url = UrlManager.getUrl("GetTeacherUserList", GetUserInfoObject.getObject(mContext).sCode, "YOUR_GET_TEACHER_USER_LIST_KEY");
		RequestParams params = new RequestParams();
		// IsRecommend "2", CategoryInfo_DID "0" and an empty WhereTxt are sent unchanged with
		// every page; only PageIndex varies.
		params.addBodyParameter("IsRecommend", "2");
		params.addBodyParameter("CategoryInfo_DID", "0");
		params.addBodyParameter("WhereTxt", "");
		params.addBodyParameter("PageIndex", pageIndex + "");
		params.addBodyParameter("PageSize", pageSize + "");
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
					pullListView.onRefreshComplete();
					String code = res.result;
					LogUtil.i("code="+code);
					
					BodyTeacherList btl;
					try {
						btl = GsonQuick.toObject(code, BodyTeacherList.class);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					// Only errCode "2002" adds rows; any other code leaves the list as it was.
					if (btl.errCode.equals("2002")) {
						List<EntityTeacher> eList = btl.Data;
						refreshData(eList);

						// For example, a reply of 4 teachers is under pageSize 10, so only
						// pull-down remains. A reply of 10 keeps pull-up open for another page.
						if (eList.size() < pageSize) {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// An empty later page steps back to the last page that had teachers; only an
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

	private void refreshData(List<EntityTeacher> mList) {
		if (mAdapter == null) {
			// Each row shows the teacher's UNeName, the Field of UExpandModel as its description,
			// and the head image loaded from UHeadImage.
			mAdapter = new QuickAdapter<EntityTeacher>(mContext, R.layout.item_teacher, list) {
				@Override
				protected void convert(BaseAdapterHelper helper, EntityTeacher item) {
					helper.setText(R.id.name, item.UNeName);
					helper.setText(R.id.miaoshu, item.UExpandModel.Field);
					helper.setImageUrl(R.id.head, item.UHeadImage);
				}
			};
			pullListView.setAdapter(mAdapter);
		}
		mAdapter.addAll(mList);
	}

	@Override
	public void reLoad() {
		// Does nothing until init has created the adapter. Otherwise it empties the list and asks
		// for page 0 again.
		if (mAdapter != null) {
			mAdapter.clear();
			pageIndex = 0;
			download();
		}
	}
}
