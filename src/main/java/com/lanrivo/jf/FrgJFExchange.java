/*
 * Lists exchangeable products page by page in a pull-up list and lets the user spend points on
 * one. setView creates the progress dialog, then init sends the first page request, then score
 * fetches the balance into buffer. That balance is handed to the exchange dialog on each item tap.
 * Confirming a non-empty amount shows the progress dialog and calls exChage. On success, exChage
 * lowers the item's shown stock, broadcasts "detail_refresh" so the detail page reloads, fetches
 * the balance again and redraws the list.
 */
package com.lanrivo.jf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.lanrivo.body.BodyProductList;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityProduct;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.ShowDialog;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 积分商品兑换
 * @ClassName com.lanrivo.jf.FrgJFExchange
 */
public class FrgJFExchange extends BaseFragment {

	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;

	private QuickAdapter<EntityProduct> mAdapter;

	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Holds the balance text from the latest successful score reply. It is replaced rather than
	 * appended on each reply, and it is null until the first reply arrives.
	 */
	StringBuffer buffer;
	private SimpleDateFormat sdf;// 记录时间
	private ILoadingLayout loadingLayout;// 设置加载更多

	List<EntityProduct> list = new ArrayList<EntityProduct>();
	Context mContext;
	/**
	 * Shown while an exchange request runs, and dismissed in both its success and failure
	 * callbacks.
	 */
	ProgressDialog dialog;
	
	@Override
	public View setView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frg_exchange, null);
		mContext = getActivity();
		ViewUtils.inject(this, view);
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在兑换...");
		setListView(pullListView.getRefreshableView());
		showLoading();
		init();
		// score is sent after init has sent the first page request, so the two replies can arrive
		// in either order.
		score();
		return view;
	}

	private void init() {
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		loadingLayout = pullListView.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel("加载更多");
		loadingLayout.setReleaseLabel("放开即可加载");
		loadingLayout.setRefreshingLabel("正在加载...");
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
			}
		});
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// The balance request is asynchronous, so the dialog below gets the balance of the
				// last reply: the one asked for on creation or after the last exchange.
				score();
				// The position counts the list's header row, so one is subtracted before indexing
				// the adapter. The stock shown at tap time is parsed here and carried to exChage.
				final EntityProduct info = mAdapter.getItem(position-1);
				final Integer stock = Integer.parseInt(info.Repertory);
				ShowDialog.showExchangeDailog(mContext, buffer,new ShowDialog.ExchangeCallback() {
					
					@Override
					public void possitive(String num) {
						// An empty amount stops here with a toast, and nothing is sent.
						if(!TextUtils.isEmpty(num)){
							dialog.show();
							exChage(info, stock, num);
						}else{
							Tools.showToastShort(mContext, "兑换数量不能为空!");
						}
					}
				});
			}
		});
		download();
	}

	/**
	 * Requests one product page from PageIndex and PageSize; unlike the log request, it sends no
	 * UID. With no network it shows the error view and completes the pull.
	 */
	private void download() {
		String url = UrlManager.getUrl("GetPresentList",
				GetUserInfoObject.getObject(mContext).sCode,
				"PRESENT_API_KEY_PLACEHOLDER");
		if (netIsAvailable()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("PageIndex", pageIndex + "");
			params.addBodyParameter("PageSize", pageSize + "");
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					url,
					params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// The pull is completed; a failed load-more steps back, so the next pull
							// asks for the same page, and a failed first page shows the error view.
							pullListView.onRefreshComplete();
							if (pageIndex > 0) pageIndex--;
							else showError();
						}

						@Override
						public void onSuccess(ResponseInfo<String> res) {
							pullListView.onRefreshComplete();
							String code = res.result;
							BodyProductList bpl;
							try {
								bpl = GsonQuick.toObject(code,
										BodyProductList.class);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							if (bpl.errCode.equals("2002")) {
								List<EntityProduct> tList = bpl.Data;
								// A short page marks the end, and pulling is turned off. reLoad
								// turns it back on.
								if (tList.size() < pageSize)
									pullListView
											.setMode(PullToRefreshBase.Mode.DISABLED);
								// An empty first page shows the empty state, and the empty list is
								// still passed on, which adds no rows.
								if (tList.size() == 0 && pageIndex == 0)
									showEmpty();
								refreshData(tList);
							} else {
								Tools.showToastShort(mContext, bpl.errMsg);
							}
						}
					});
		} else {
			showError();
			pullListView.onRefreshComplete();
		}
	}

	private void refreshData(List<EntityProduct> mList) {
		// The adapter is built on the first reply with rows in list, and later replies append to
		// it.
		if (mAdapter == null) {
			mAdapter = new QuickAdapter<EntityProduct>(mContext,
					R.layout.item_product, list) {
				@Override
				protected void convert(BaseAdapterHelper helper,
						EntityProduct item) {
					LogUtil.i("adapter");
					helper.setText(R.id.tv_name, item.PName);
					helper.setText(R.id.tv_price, "兑换积分: "+item.ExchangeIntegral);
					helper.setText(R.id.tv_count, "库存数量: "+item.Repertory);
					// Loads the product's PCover image into the row's image view.
					helper.setImageUrl(R.id.img, item.PCover);
				}
			};
			pullListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		mAdapter.addAll(mList);
	}

	@Override
	public void reLoad() {
		// Both the backing list and the adapter are emptied, and paging restarts at page 0
		// with pulling on.
		list.clear();
		if (mAdapter != null) {
			mAdapter.clear();
		}
		pageIndex = 0;
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		download();
	}

	@Override
	protected void lazyLoad() {

	}
	
	/**
	 * Sends the same balance request as the detail page but keeps the Data string in buffer for
	 * the exchange dialog. Every non-success code, "2003" included, shows errMsg.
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
				if(eb.errCode.equals("2002")){
					String s = GsonQuick.getString(code, "Data");
					buffer=new StringBuffer(s);
				}else {
					Tools.showToastLong(mContext, eb.errMsg);
				}
			}
		});
	}
	
	/**
	 * Posts the typed amount as PCount, along with the product's PID, an empty Comment and the
	 * UID. stock is used only for the local stock update after success.
	 */
	private void exChage(final EntityProduct info, final Integer stock, final String num){
		String url = UrlManager.getUrl("SetPresentToUser", GetUserInfoObject.getObject(mContext).sCode, "PRESENT_API_KEY_PLACEHOLDER");
		RequestParams params = new RequestParams();
		params.addBodyParameter("PCount", num);
		params.addBodyParameter("PID", info.PID);
		params.addBodyParameter("Comment", "");
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).uid+"");
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				// The dialog is dismissed before parsing, so it closes even when the reply cannot
				// be parsed.
				dialog.dismiss();
				String code = res.result;
				EntityBase eb = null;
				try {
					eb = GsonQuick.toObject(code, EntityBase.class);
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				// Stock is lowered locally once the server accepts the exchange, and it never
				// drops below 0. For example, stock 5 with 3 ordered shows "2", and stock 5 with 8
				// ordered shows "0".
				if(eb.errCode.equals("2002")){
					// Stock is lowered locally once the server has taken the exchange, floored at
					// 0. For example, stock 5 with 3 ordered gives "2", and 8 ordered gives "0".
					Integer count = Integer.parseInt(num);
					if(stock-count<0){
						info.Repertory = "0";
					}else{
						info.Repertory = String.valueOf(stock-count);
					}
					// The detail page's receiver reloads the balance and the log on this
					// broadcast, and the next exchange dialog gets the new balance.
					mContext.sendBroadcast(new Intent("detail_refresh"));
					score();
					
					// Redraws the rows so the tapped item shows the Repertory value set above.
					mAdapter.notifyDataSetChanged();
					Tools.showToastShort(mContext, "兑换成功!");
				}else {
					Tools.showToastLong(mContext, eb.errMsg);
				}
			}
		});
	}
}
