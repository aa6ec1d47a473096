/*
 * Shows the user's points balance as an animated number, with a paged log of points records below
 * it in a pull-up list. Three paths clear the rows and restart from page 0: onResume, reLoad and
 * the "detail_refresh" receiver. Each of them calls score for the balance and download for the
 * log. A pull at the end of the list increments pageIndex and downloads the next page, and
 * refreshData appends it to the single adapter. The receiver is registered in init during setView
 * and unregistered in onDestroyView.
 */
package com.lanrivo.jf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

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
import com.lanrivo.base.BaseFragment;
import com.lanrivo.body.BodyJFList;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityTotalJFHistory;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.Tools;
import com.cyvatix.view.RunningTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 积分详情
 * @ClassName com.lanrivo.jf.FrgJFDetail
 */
public class FrgJFDetail extends BaseFragment{

	@ViewInject(R.id.tv_score)
	RunningTextView tv_run;
	
	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;
	
    private QuickAdapter<EntityTotalJFHistory> mAdapter;
    
    /**
     * Zero-based page number sent as PageIndex. It goes up by one per pull and steps back when a
     * later page fails or comes back empty.
     */
    private int pageIndex = 0;
	private int pageSize = 10;
	private SimpleDateFormat sdf;// 记录时间
	private ILoadingLayout loadingLayout;// 设置加载更多
	/**
	 * Backing list handed to the adapter when the adapter is built; new rows arrive through the
	 * adapter's addAll.
	 */
	List<EntityTotalJFHistory> list = new ArrayList<EntityTotalJFHistory>();
	
	Context mContext;
	
	RefreshReceiver refreshReceiver;
	
	@Override
	public View setView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frg_jf_detail, null);
		mContext = getActivity();
		ViewUtils.inject(this, view);
		setListView(pullListView.getRefreshableView());
		// The loading view stays up until the first refreshData call, which calls hideView.
		showLoading();	
		init();
		return view;
	}
	
	private void init(){
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter("detail_refresh");
		mContext.registerReceiver(refreshReceiver, filter);
		// Only pulling up from the end is enabled, so the gesture means load more rather than
		// refresh.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// HH is the 24-hour hour field.
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		// The arguments (false, true) select the end-side loading layout, so the labels below
		// apply only to the load-more footer.
		loadingLayout = pullListView.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel("加载更多");
		loadingLayout.setReleaseLabel("放开即可加载");
		loadingLayout.setRefreshingLabel("正在加载...");
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				download(); 
				loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));				
			}
		});
		
		//adapter
		refreshData(list);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume: the shown rows are dropped and the log is fetched again from the
		// first page, so a resume does not append rows already shown.
		if(mAdapter!=null){
			mAdapter.clear();
		}
		pageIndex = 0;
		score();
		download();
	}
	/**
	 * Fetches the balance for the current UID. On success the Data field is parsed as a double and
	 * played on tv_run, falling back to 0.0 when it does not parse.
	 */
	private void score(){
		String url = UrlManager.getUrl("GetJFBalance", GetUserInfoObject.getObject(mContext).sCode, "JF_API_KEY_PLACEHOLDER");
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).uid+"");
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				String code = res.result;
				EntityBase eb = null;
				try {
					eb = GsonQuick.toObject(code, EntityBase.class);
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				// errCode "2002" takes the success path, "2003" is passed over without a toast,
				// and any other code shows errMsg.
				if(eb.errCode.equals("2002")){
					Double money;
					try {
						money = Double.parseDouble(GsonQuick.getString(code, "Data"));
					} catch (Exception e) {
						money = 0.0;
					}
					tv_run.setFormat("00");
					tv_run.playNumber(money);
				}else if (!eb.errCode.equals("2003")) {
					Tools.showToastLong(mContext, eb.errMsg);
				}
			}
		});
	}
	/**
	 * Builds one log page request from PageIndex, PageSize and UID. With no network nothing is
	 * sent; the error view is shown and any pending pull is completed.
	 */
	private void download(){
		String url = UrlManager.getUrl("GetIntegralLog", GetUserInfoObject.getObject(mContext).sCode, "JF_API_KEY_PLACEHOLDER");
		RequestParams params = new RequestParams();
		params.addBodyParameter("PageIndex", pageIndex+"");
		params.addBodyParameter("PageSize", pageSize+"");
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).uid+"");
		if(netIsAvailable()){
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// The pull must be completed on both the failure and success paths, or the
					// footer keeps spinning. A failed load-more steps back, so the next pull asks
					// for the same page; a failed first page shows the error view.
					pullListView.onRefreshComplete();
					if (pageIndex > 0) pageIndex--;
					else showError();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> res) {
					pullListView.onRefreshComplete();
					String code = res.result;
					BodyJFList bjl;
					try {
						bjl = GsonQuick.toObject(code, BodyJFList.class);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					if(bjl.errCode.equals("2002")){
						List<EntityTotalJFHistory> eList = bjl.Data;
						// A page shorter than pageSize is the last one, so pulling is turned off,
						// while a full page turns it back on. With pageSize 10, a page of 7 rows
						// disables the footer and a page of 10 keeps it.
						if(eList.size()<pageSize)
							pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
						else{
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}
						refreshData(eList);
						// An empty first page shows the empty state; an empty later page steps
						// pageIndex back to the last page that had rows.
						if(eList.size()==0&&pageIndex==0)
							showEmpty();
						else if(eList.size()==0)
							pageIndex--;
					}else{
						Tools.showToastShort(mContext, bjl.errMsg);
					}
				}
			});
		}else{
			showError();
			pullListView.onRefreshComplete();
		}
	}
	
	private void refreshData(List<EntityTotalJFHistory>mList){
		hideView();
		if(mAdapter==null){
			// The adapter is created once; every later call only appends to it.
			mAdapter = new QuickAdapter<EntityTotalJFHistory>(mContext, R.layout.item_qd, list) {
				@Override
				protected void convert(BaseAdapterHelper helper,
						EntityTotalJFHistory item) {
					// CrTime is shown with its "T" replaced by a space and everything from the
					// last dot cut off. For example, a time part 08:30:15.250 is shown as
					// 08:30:15.
					String s =item.CrTime.replace("T", " ");
					helper.setText(R.id.tv_qd, item.JRem);
					if(s.contains("."))
						helper.setText(R.id.tv_qd_time, s.substring(0, s.lastIndexOf(".")));
					else{
						helper.setText(R.id.tv_qd_time, s);
					}
					helper.setText(R.id.tv_qd_add, item.JSum);
				}
			};
			pullListView.setAdapter(mAdapter);
		}
		mAdapter.addAll(mList);
	}
	@Override
	protected void lazyLoad() {
		
	}
	
	@Override
	public void reLoad() {
		if(mAdapter!=null){
			mAdapter.clear();
		}
		// The rows are cleared, so the log is fetched again from the first page.
		pageIndex = 0;
		score();
		download();
	}
	@Override
	public void onDestroyView() {
		// Unregisters with the same context that init registered with, pairing the registration
		// made when the view was set up.
		mContext.unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}
	
	/**
	 * Handles the "detail_refresh" broadcast sent after a successful exchange. It drops the shown
	 * rows, then fetches the balance and the log again from the first page.
	 */
	private class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mAdapter!=null){
				mAdapter.clear();
			}
			pageIndex = 0;
			score();
			download();
		}
		
	}
}
