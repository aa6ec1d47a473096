/*
 * Shows one teacher's questions as a paged list inside a scrolling tab host, fetching each page by
 * POST and appending it to an adapter. onCreate reads its settings from the fragment arguments and
 * registers a receiver for "refresh" broadcasts. onActivityCreated attaches the list and starts
 * the first download. onScroll asks for the next page when the end of the list is visible, guarded
 * by loadable and isLoading, which the response callbacks update. A "refresh" broadcast resets the
 * page index, clears the adapter and downloads again.
 */
package com.lanrivo.teacherhome.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kmshack.newsstand.ScrollTabHolderFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solvitia.baseadapter.BaseAdapterHelper;
import com.solvitia.baseadapter.QuickAdapter;
import com.lanrivo.R;
import com.lanrivo.body.BodyWendaList;
import com.lanrivo.entity.EntityWenDa;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class SampleListFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener{

	private static final String ARG_POSITION = "position";
	private ListView mListView;

	private int mPosition;
	
	private String mStrTuid;
	
	/**
	 * 获取列表数据的索引
	 */
	private int miIndex = 0;
	/**
	 * 每页请求数据量
	 */
	private int miPageSize = 50;
	
	/**
	 * true:正在加载数据false:无加载动作
	 */
	private Boolean isLoading = false;
	/**
	 * Becomes true only after a page comes back with at least miPageSize rows, so no scroll load
	 * can happen until the first download succeeds with a full page.
	 */
	private Boolean loadable = false;
	
	/**
	 * Picks which code goes into the request URLs built here and in the click handler.
	 */
	Boolean isCompany = false;
	
	private TextView tv_tw;

    private String price;
    
	/**
	 * Puts only the position into the arguments; onCreate also reads "tuid", "price" and
	 * "isCompany", which stay null or false unless added to this same bundle.
	 */
	public static Fragment newInstance(int position) {
        SampleListFragment f = new SampleListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt(ARG_POSITION);
		mStrTuid = getArguments().getString("tuid");
		price = getArguments().getString("price");
		isCompany = getArguments().getBoolean("isCompany");
		LogUtil.i("tuid="+mStrTuid+",price="+price);
		// Registered on the activity here and unregistered in onDestroy, so the two calls must
		// stay paired.
		mReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter("refresh");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_teacher_wd, null);
		tv_tw = (TextView) v.findViewById(R.id.tv_tw);
		mListView = (ListView) v.findViewById(R.id.listView);
		// Set a placeholder view for header ListView
		View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
		// The placeholder header takes list position 0, so data rows start at 1; adjustScroll
		// relies on this.
		mListView.addHeaderView(placeHolderView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setOnScrollListener(this);
		tv_tw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the whole arguments bundle as extras so the quiz screen receives tuid,
				// price and isCompany.
				getActivity().startActivity(new Intent(getActivity(),TeacherQuizActivity.class).putExtras(getArguments()));
			}
		});
		// Creates the adapter over the still-empty data list and attaches it before any page
		// arrives, so later refresh calls only append.
		refresh(data);
		downlaod();
	}
	
	@Override
	public void adjustScroll(int scrollHeight) {
		// Keeps the current position when the header offset is 0 and the placeholder has already
		// scrolled away; otherwise places row 1 scrollHeight pixels from the top.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}
		mListView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		// Example: first visible 40, 11 visible, 51 total (header plus 50 rows) gives 51 >= 51,
		// which counts as reaching the end.
		int lastItemIndex = firstVisibleItem + visibleItemCount;
		if (lastItemIndex >= totalItemCount) {
			if ((loadable) & !isLoading) {
				miIndex++;
				downlaod();
				// Set after the request starts; the async callback clears it, which blocks repeat
				// fetches while the request is pending.
				isLoading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	private void downlaod(){
        String url;
        if(isCompany){
        	// Company users put their own sCode into the URL; all others use the fixed "sb" code.
        	url =UrlManager.getUrl("GetTeacherQuestion",GetUserInfoObject.getObject(getActivity()).sCode,"YOUR_APP_ID");
        }else{
        	url =UrlManager.getUrl("GetTeacherQuestion","sb","YOUR_APP_ID");
        }
		RequestParams params = new RequestParams();
		params.addBodyParameter("TUID",mStrTuid);
		params.addBodyParameter("PageIndex", miIndex+"");
		params.addBodyParameter("PageSize",miPageSize+"");
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The failed page is asked for again by the next scroll to the end.
				if (miIndex > 0) miIndex--;
				isLoading = false;
				Tools.showToastLong(getActivity(), getString(R.string.error_message));
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				BodyWendaList body = (BodyWendaList) GsonQuick.fromJsontoBean(res.result, BodyWendaList.class);
				// Only errCode "2002" is treated as success. Any other code shows errMsg and
				// lets the same page be asked for again.
				if (body.errCode.equals("2002")) {
					// Example: 50 rows leaves loading enabled; 23 rows marks the last page and
					// stops scroll loading.
					if (body.data.size() < miPageSize) {
						loadable = false;
					} else {
						loadable = true;
					}
					isLoading = false;
					// Appends rather than replaces; only the refresh receiver clears old rows
					// first.
					refresh(body.data);
				} else {
					if (miIndex > 0) miIndex--;
					isLoading = false;
					Tools.showToastLong(getActivity(), body.errMsg);
				}
			}
		});
	}
	
	private QuickAdapter<EntityWenDa> mAdapter;
	List<EntityWenDa> data = new ArrayList<EntityWenDa>();
	private void refresh(List<EntityWenDa> list){
		if(mAdapter == null){
			mAdapter = new QuickAdapter<EntityWenDa>(getActivity(), R.layout.lswd_item, data){
				@Override
				protected void convert(BaseAdapterHelper helper, final EntityWenDa item) {
					// A value like "...T10:05:07.330" shows as "... 10:05:07": the "T" becomes a
					// space and everything from the last dot on is dropped.
					String s = item.crTime.replace("T", " ");
					// Drop the fractional seconds when present
					int dotIndex = s.lastIndexOf(".");
					helper.setText(R.id.hp, item.cQCount+" 好评");
					helper.setText(R.id.wt, ""+item.qContent);
					helper.setText(R.id.name, ""+item.tUserInfo_UName);
					helper.setText(R.id.sj, ""+(dotIndex >= 0 ? s.substring(0, dotIndex) : s));
					helper.setImageUrl(R.id.head, item.tUserInfo_UHeadImage);
					
					helper.setOnClickListener(R.id.ckda, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the answer screen with the question id as a string and the
							// same isCompany flag.
							getActivity().startActivity(new Intent(getActivity(), CKDAActivity.class).putExtra("qid",""+item.qId).putExtra("isCompany", isCompany));
						}
					});
				}
			};
			mListView.setAdapter(mAdapter);
		}
		// Goes through the adapter so the list view is notified of the new rows.
		mAdapter.addAll(list);
		LogUtil.i("refresh");
	}
	
	RefreshReceiver mReceiver;
	private class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing before the download makes the reloaded first page replace the old rows
			// instead of adding to them.
			miIndex = 0;
			mAdapter.clear();
			downlaod();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		getActivity().unregisterReceiver(mReceiver);
	}
	
}
