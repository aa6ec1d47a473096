/*
 * Shows the comments on one question and lets the user post a new one. setView reads the question
 * id, user id and company flag from the intent, builds the list adapter through refresh and then
 * starts downlaod, whose reply is appended to that same adapter. Sending is optimistic:
 * createComment stores the typed text in sComment and appends a local entry at once, then send
 * posts it and removes that entry again only when the request itself fails. Both requests pick
 * their URL by the company flag, using the stored user's sCode or a fixed segment.
 */
package com.lanrivo.teacherhome.platform;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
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
import com.lanrivo.adapter.CommentAdapter;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.body.BodyComment;
import com.lanrivo.body.EntityComment;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityUser;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.DateUtils;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityComment extends BaseActivity{
	@ViewInject(R.id.common_left)ImageButton common_left;
	@ViewInject(R.id.common_title)TextView title;
	@ViewInject(R.id.listView)ListView listView;
	@ViewInject(R.id.tv_send)TextView tv_send;
	@ViewInject(R.id.et_txt)EditText et_txt;
	Context mContext;
	EntityUser user;
	QuickAdapter<EntityComment> mAdapter;
	/**
	 * Question id from the intent, sent as QID by both the download and the post.
	 */
	String qId = "";
	String uid = "";
	List<EntityComment> list = new ArrayList<EntityComment>();
	CommentAdapter cAdapter;
	Boolean isCompany = false;
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_send:
				// Only an empty field is refused here; text of spaces alone passes, and
				// createComment then trims it to an empty comment.
				if(TextUtils.isEmpty(et_txt.getText().toString())){
					Tools.showToastShort(mContext, "评论内容不能为空!");
					return;
				}
				// The order matters: send reads sComment and the adapter's last item, and
				// createComment sets both.
				createComment();
				send();
				break;
			case R.id.common_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	InputMethodManager imm;
	@Override
	public void setView() {
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);
		qId = getIntent().getStringExtra("qid");
		uid = getIntent().getStringExtra("uid");
		isCompany = getIntent().getBooleanExtra("isCompany", false);
		title.setText("评论");
		common_left.setVisibility(View.VISIBLE);
		setListView(listView);
		mContext = this;
		user = GetUserInfoObject.getObject(mContext);
		common_left.setOnClickListener(mClickListener);
		tv_send.setOnClickListener(mClickListener);
		// imm must be set before hideSoftKeyboard runs, since that method uses it directly.
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		hideSoftKeyboard();
		// The adapter exists before any reply, so a comment can be added while the list loads or
		// after it failed.
		refresh(list);
		downlaod();
		
	}
	private void downlaod(){
		if (netIsAvailable()) {
			String url = "";
			if(isCompany){
				// Company users get a URL built from their own sCode; everyone else gets the fixed
				// segment.
				url = UrlManager.getUrl("GetCommToQuestion",GetUserInfoObject.getObject(mContext).sCode, "API_KEY_PLACEHOLDER");
			}else{
				url = UrlManager.getUrl("GetCommToQuestion","sb", "API_KEY_PLACEHOLDER");
			}

			RequestParams params = new RequestParams();
			params.addBodyParameter("QID", qId);
			HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A failed request shows the base class error view, from which reLoad can
					// fetch again.
					showError();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String code = responseInfo.result;
					LogUtil.i("codess="+code);
					BodyComment bc;
					try {
						bc = GsonQuick.toObject(code, BodyComment.class);
						// Only errCode "2002" fills the list. Any other code or a parse error leaves
						// the list as it is and shows no message.
						if("2002".equals(bc.errCode)){
							refresh(bc.Data);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			showError();
		}
	}
	private void refresh(List<EntityComment> sList){
		if (mAdapter == null) {
			// The adapter is built over the field list, so entries added through mAdapter and
			// those in list are the same data.
			mAdapter = new QuickAdapter<EntityComment>(mContext,R.layout.item_comment1,list) {
				@Override
				protected void convert(BaseAdapterHelper helper, EntityComment item) {
					// The server time has its T replaced by a space and is cut at the last dot, so
					// yyyy-MM-ddTHH:mm:ss.fff is shown as yyyy-MM-dd HH:mm:ss; a time with no dot
					// is shown whole.
					String s = item.crTime.replace("T", " ");
					helper.setText(R.id.name, item.userInfo_UName);
					helper.setText(R.id.tv_content, item.comment);
					if(s.contains(".")){
						helper.setText(R.id.time,s.substring(0, s.lastIndexOf(".")));
					}else{
						helper.setText(R.id.time, s);
					}
					helper.setImageUrl(R.id.head,item.userInfo_UHeadImage);
				}
			};
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// Results are appended, never replacing what is shown; on the first call from setView the
		// list is still empty, so nothing is added.
		mAdapter.addAll(sList);
	}
	/**
	 * Written by createComment and read by send, so it always holds the most recently typed
	 * comment.
	 */
	String sComment = "";
	private void send(){
		String url = "";
		if(isCompany){
			url = UrlManager.getUrl("SetToQComment",GetUserInfoObject.getObject(mContext).sCode, "API_KEY_PLACEHOLDER");
		}else{
			url = UrlManager.getUrl("SetToQComment","sb", "API_KEY_PLACEHOLDER");
		}
			RequestParams params = new RequestParams();
			params.addBodyParameter("CID", "0");
			params.addBodyParameter("UID", ""+uid);
			params.addBodyParameter("Comment", sComment);
			params.addBodyParameter("QID", qId);
			// The comment createComment has just added, taken out again if the post fails.
			final EntityComment added = mAdapter.getItem(mAdapter.getCount() - 1);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.i("send="+responseInfo.result+"uid="+uid);
					EntityBase base = null;
					try {
						base = GsonQuick.toObject(responseInfo.result, EntityBase.class);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Success changes nothing on screen, because the entry is already shown; any
					// other code shows the server's errMsg and leaves the entry in the list.
					if("2002".equals(base.errCode)){

					}else{
						Tools.showToastLong(mContext, base.errMsg);
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Only a failed request removes the optimistic entry; a parse error or a
					// non-success code keeps it.
					mAdapter.remove(added);
					Tools.showToastShort(mContext, getString(R.string.error_message));
				}
			});
	}
	private void createComment(){
		LogUtil.i("size="+list.size());
		EntityComment c;
		// The text is trimmed before it is stored, and the field is cleared at once so the same
		// text is not sent twice.
		sComment = et_txt.getText().toString().trim();
		et_txt.setText("");
		c = new EntityComment();
		// The local entry gets the device's current time and the signed-in user's name and head
		// image, so it looks like a server row until the list is reloaded.
		c.crTime = DateUtils.dateFormat(new Date());
		c.userInfo_UHeadImage = user.uHeadImage;
		c.userInfo_UName = user.uNeName;
		c.comment = sComment;
		mAdapter.add(c);
		// Scrolls to the new entry at the end of the list.
		listView.setSelection(mAdapter.getCount()-1);
	}
	@Override
	public void reLoad() {
		downlaod();
	}
	private void hideSoftKeyboard(){
		imm.hideSoftInputFromWindow(et_txt.getWindowToken(), 0);
	}
}
