/*
 * Shows the paged notes for one item inside TeacherVideoDetailActivity, and lets the user post and
 * delete notes. setView reads the item ID and the isCompany flag from the arguments and injects
 * the views. onActivityCreated then builds the adapter and loads page 0. Each pull from the bottom
 * raises miIndex and fetches the next page, whose notes are appended if the adapter lacks them.
 * Sending a note adds a local row at once and posts it; when the post succeeds, reLoad clears the
 * rows and fetches again from page 0. isCompany picks whether the request URLs use the user's
 * sCode or "sb".
 */
package com.lanrivo.video;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.baseadapter.BaseAdapterHelper;
import com.solvitia.baseadapter.QuickAdapter;
import com.lanrivo.R;
import com.lanrivo.base.BaseFragment;
import com.lanrivo.body.BodyNotesList;
import com.lanrivo.entity.EntityNote;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.DateUtils;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.JFHLTools;
import com.cyvatix.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteFrgt extends BaseFragment{
	/**
	 * Set by a cast in onAttach, so attaching to any other activity throws ClassCastException.
	 */
	private TeacherVideoDetailActivity mActivity;
	@ViewInject(R.id.et_content)
	private EditText mEtContent;
	@ViewInject(R.id.btn_send)
	private Button mBtnSend;
	@ViewInject(R.id.note_lv)
	private PullToRefreshListView mLvNote;
	private QuickAdapter<EntityNote> mAdapterNote;
	private String mStrCid;
	/**
	 * Zero-based page number. The pull listener raises it, and reLoad and onHiddenChanged reset it
	 * to 0.
	 */
	private int miIndex=0;
	private int miPageSize=10;
	private List<EntityNote> list=new ArrayList<>();
	/**
	 * Read from the "isCompany" argument in setView; getData, deleteNote and publishNote use it to
	 * choose their URL.
	 */
	private Boolean isCompany=false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=(TeacherVideoDetailActivity)activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first: it creates mAdapterNote, which the success callback of getData
		// adds to.
		initViews();
		getData();
		LogUtil.i("createactivity");
	}

	private void initViews() {
		mBtnSend.setOnClickListener(mOnClickListener);
		// Only pulling at the bottom loads more; there is no pull-down refresh.
		mLvNote.setMode(Mode.PULL_FROM_END);
		mLvNote.setScrollingWhileRefreshingEnabled(false);
		mLvNote.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, with page 0 shown, the first pull requests page 1; if that fails,
				// the index drops back to 0.
				miIndex++;
				getData();
			}
		});
		mAdapterNote = new QuickAdapter<EntityNote>(mActivity, R.layout.item_lv_comment, list) {
			@Override
			protected void convert(BaseAdapterHelper helper, EntityNote item) {
				helper.setText(R.id.item_note_lv_content, item.cMagTxt);
				helper.setText(R.id.item_note_lv_name, item.userInfo_UName);
				helper.setText(R.id.item_note_lv_time, JFHLTools.transformDateToString(item.crTime));
				// The tag is rewritten on every convert call, so the click handler reads the note
				// of the row that was clicked.
				helper.setTag(R.id.item_note_tv_delete, item);
				helper.setOnClickListener(R.id.item_note_tv_delete, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EntityNote en =(EntityNote)v.getTag();
						// The row leaves the list at once; the delete request's answer never
						// changes the list. A posted note has its server id once the list reloads.
						mAdapterNote.remove(en);
						deleteNote(en.cid);
					}
				});
			}
		};
		mLvNote.setAdapter(mAdapterNote);
	}

	private void getData() {
		String url="";
		if(isCompany){
			url = UrlManager.getUrl("GetCommentary",GetUserInfoObject.getObject(mActivity).sCode, "YOUR_APP_ID");
		}else{
			url = UrlManager.getUrl("GetCommentary","sb", "YOUR_APP_ID");
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("CID", mStrCid);
		params.addBodyParameter("PageIndex", ""+miIndex);
		params.addBodyParameter("PageSize", ""+miPageSize);
		params.addBodyParameter("UID", ""+GetUserInfoObject.getObject(mActivity).uid);
		params.addBodyParameter("CType", "1");
		if(netIsAvailable()){
			HttpTools.getHttpUtilsInstance().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					// The pull indicator is stopped whatever the outcome.
					mLvNote.onRefreshComplete();
					// A failed next page is asked for again on the next pull.
					if (miIndex > 0) miIndex--;
					else showError();
				}

				@Override
				public void onSuccess(ResponseInfo<String> res) {
					mLvNote.onRefreshComplete();
					String code = res.result;
					// A response that is empty or has no "{" is ignored and leaves the list
					// unchanged.
					if(!TextUtils.isEmpty(code) && code.contains("{")){
						BodyNotesList body = (BodyNotesList) GsonQuick.fromJsontoBean(code, BodyNotesList.class);
						// "2002" is the only code acted on; any other errCode adds nothing.
						if("2002".equals(body.errCode)){
							List<EntityNote> sList = body.data;
							// a short page means there is nothing more to load
							if(sList.size()<miPageSize){
								// For example, with a page size of 10 and 7 notes returned,
								// further pulls are switched off.
								mLvNote.setMode(Mode.DISABLED);
							}else{
								mLvNote.setMode(Mode.PULL_FROM_END);
							}
							// The empty view appears only for page 0; an empty later page just
							// disables pulling.
							if(sList.size()==0&&miIndex==0)
								showEmpty();
							for (EntityNote entityNote : sList) {
								// Only notes the adapter does not already contain are added, at
								// the end and in page order.
								if(!mAdapterNote.contains(entityNote)){
									mAdapterNote.add(entityNote);
								}
							}
						}
					}
				}
			});
		}else{
			mLvNote.onRefreshComplete();
			// Offline, the index is rolled back and the error view is shown on any page; a failed
			// request shows it only for page 0.
			if (miIndex > 0) miIndex--;
			showError();
		}
	}
	
	/**
	 * Both callbacks are empty, so the outcome of the server call does not change the list.
	 */
	private void deleteNote(int cid) {
		String url="";
		if(isCompany){
			url = UrlManager.getUrl("DeleteCommentary",GetUserInfoObject.getObject(mActivity).sCode, "YOUR_APP_ID");
		}else{
			url = UrlManager.getUrl("DeleteCommentary","sb", "YOUR_APP_ID");
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("CID", ""+cid);
		params.addBodyParameter("UID", ""+GetUserInfoObject.getObject(mActivity).uid);
		HttpTools.getHttpUtilsInstance().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
			}
		});
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(mBtnSend)) {
				String content = mEtContent.getText().toString();
				if(TextUtils.isEmpty(content)){
					Toast.makeText(mActivity, "请填写笔记内容", Toast.LENGTH_SHORT).show();
					return ;
				}
				// createNote reads the field and then clears it; the content captured above is
				// what publishNote sends.
				createNote();
				publishNote(content);
			} 
		}
	};
	private void publishNote(String msg) {
		String url="";
		if(isCompany){
			url = UrlManager.getUrl("SetCommentary",GetUserInfoObject.getObject(mActivity).sCode, "YOUR_APP_ID");
		}else{
			url = UrlManager.getUrl("SetCommentary","sb", "YOUR_APP_ID");
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", ""+GetUserInfoObject.getObject(mActivity).uid);
		params.addBodyParameter("CID", ""+mStrCid);
		params.addBodyParameter("CType", "1");
		params.addBodyParameter("CMagTxt", msg);
		HttpTools.getHttpUtilsInstance().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// The row that createNote added stays in the list until the next reLoad.
				Toast.makeText(mActivity, "笔记发布失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				// The list is fetched again, so the new note carries its server id (CID).
				reLoad();
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtils.d("note-changed:"+hidden);
		// Becoming visible resets the page index without clearing rows, so the next pull fetches
		// page 1 again and the contains check skips rows already shown.
		if (hidden == false) {
			miIndex = 0;
		}
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public View setView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frgt_teacher_video_note, null);
		// Needs arguments with "ID"; a missing "isCompany" reads as false.
		mStrCid=getArguments().getString("ID");
		isCompany=getArguments().getBoolean("isCompany");
		ViewUtils.inject(this,view);
		// Passes the inner ListView rather than the pull-to-refresh wrapper.
		setListView(mLvNote.getRefreshableView());
		showLoading();
		return view;
	}

	@Override
	public void reLoad() {
		// mAdapterNote is null until initViews has run, so an earlier reLoad does nothing.
		if(null != mAdapterNote){
			// Clears the rows and fetches again from the first page.
			mAdapterNote.clear();
			miIndex = 0;
			getData();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.i("ondes");
	}

	// shows the new note in the list right away, before the server has it
	private void createNote() {
		EntityNote en = new EntityNote();
		en.userInfo_UName = GetUserInfoObject.getObject(mActivity).uNeName;
		// Written as "yyyy-MM-dd HH:mm:ss", the same text that convert passes to
		// JFHLTools.transformDateToString.
		en.crTime=DateUtils.dateFormat(new Date());
		en.cMagTxt=mEtContent.getText().toString();
		mEtContent.setText("");
		// The local note has no server id yet, so deleting this row sends the cid the entity was
		// built with.
		mAdapterNote.add(en);
		
	}
}
