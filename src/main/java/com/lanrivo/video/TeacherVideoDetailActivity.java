/*
 * Shows one course with its lesson list and a notes tab. setView reads the intent extras, builds
 * the lesson adapter, adds NoteFrgt into fl_note and starts getDetail. Only when that answers with
 * errCode "2002" does it store detail, fill the header and call getSections, which replaces the
 * lesson rows. Playing or downloading a lesson goes through isLocked, which depends on detail, so
 * both are refused until the course has loaded. The two tabs switch between the lesson list and
 * the notes fragment.
 */
package com.lanrivo.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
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
import com.lanrivo.body.BodyCourseDetail;
import com.lanrivo.body.BodySectionList;
import com.lanrivo.download.DownloadService;
import com.lanrivo.download.VideoActivity;
import com.lanrivo.entity.EntityCourseDetail;
import com.lanrivo.entity.EntitySection;
import com.lanrivo.entity.EntityVedioInfo;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.SetPayTypeUtils;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情: the course (extras STRING = title, ID = course id, isCompany), its lessons and the
 * user's notes (NoteFrgt). A toll course the user has not paid for stays locked.
 */
public class TeacherVideoDetailActivity extends BaseActivity {

	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView title;
	@ViewInject(R.id.tv_course_title)
	TextView tv_course_title;
	@ViewInject(R.id.tv_teacher)
	TextView tv_teacher;
	@ViewInject(R.id.tv_intro)
	TextView tv_intro;
	@ViewInject(R.id.tv_price)
	TextView tv_price;
	@ViewInject(R.id.tv_tab_section)
	TextView tv_tab_section;
	@ViewInject(R.id.tv_tab_note)
	TextView tv_tab_note;
	@ViewInject(R.id.lv_section)
	ListView lv_section;
	@ViewInject(R.id.fl_note)
	FrameLayout fl_note;

	private Context mContext;
	/**
	 * Course id from the "ID" extra; it is sent as CID and also passed to NoteFrgt.
	 */
	private String mStrCid;
	/**
	 * From the "isCompany" extra; it chooses which code getCode puts into the request paths.
	 */
	private Boolean isCompany = false;
	/**
	 * Null until GetCurriculumInfo answers; the lessons are fetched only after it.
	 */
	private EntityCourseDetail detail;
	private QuickAdapter<EntitySection> mAdapter;
	/**
	 * Backing list for mAdapter; getSections refills it through the adapter.
	 */
	private List<EntitySection> list = new ArrayList<EntitySection>();
	private NoteFrgt noteFrgt;

	@Override
	public void setView() {
		setContentView(R.layout.activity_teacher_video_detail);
		ViewUtils.inject(this);
		mContext = this;
		mStrCid = getIntent().getStringExtra("ID");
		isCompany = getIntent().getBooleanExtra("isCompany", false);
		title.setText(getIntent().getStringExtra("STRING"));
		common_left.setVisibility(View.VISIBLE);
		common_left.setOnClickListener(mClickListener);
		tv_tab_section.setOnClickListener(mClickListener);
		tv_tab_note.setOnClickListener(mClickListener);

		// Each row shows the lesson name and a download control that calls download(item); tapping
		// the row itself plays the lesson.
		mAdapter = new QuickAdapter<EntitySection>(mContext, R.layout.item_section, list) {
			@Override
			protected void convert(BaseAdapterHelper helper, final EntitySection item) {
				helper.setText(R.id.tv_section_name, item.sName);
				helper.setOnClickListener(R.id.tv_section_down, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						download(item);
					}
				});
			}
		};
		lv_section.setAdapter(mAdapter);
		lv_section.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read before the lock check but is used only when the course is
				// unlocked.
				EntitySection item = mAdapter.getItem(position);
				if (isLocked()) {
					return;
				}
				// VideoActivity receives the lesson file under "URL" and its name under "STRING".
				mContext.startActivity(new Intent(mContext, VideoActivity.class)
						.putExtra("URL", item.sFileUrl).putExtra("STRING", item.sName));
			}
		});

		// NoteFrgt reads the course id under "ID" and the company flag.
		noteFrgt = new NoteFrgt();
		Bundle b = new Bundle();
		b.putString("ID", mStrCid);
		b.putBoolean("isCompany", isCompany);
		noteFrgt.setArguments(b);
		// The fragment is added only once, here, and is afterwards only shown or hidden, so its
		// state survives tab switches.
		mFragmentManager.beginTransaction().add(R.id.fl_note, noteFrgt).commit();
		// Starts on the lesson tab, which hides the notes fragment that was just added.
		showTab(false);

		setListView(lv_section);
		if (netIsAvailable()) {
			getDetail();
		} else {
			showError();
		}
	}

	/**
	 * Company courses use the user's sCode in the path; all other courses use the fixed "sb".
	 */
	private String getCode() {
		return isCompany ? GetUserInfoObject.getObject(mContext).sCode : "sb";
	}

	/**
	 * Fetches the course by CID together with the user's UID. A failed request leaves the screen
	 * as it is; any errCode other than "2002" shows the server's message.
	 */
	private void getDetail() {
		String url = UrlManager.getUrl("GetCurriculumInfo", getCode(), "YOUR_APP_ID");
		RequestParams params = new RequestParams();
		params.addBodyParameter("CID", mStrCid);
		params.addBodyParameter("UID", "" + GetUserInfoObject.getObject(mContext).uid);
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				LogUtil.i(res.result);
				BodyCourseDetail body;
				try {
					body = GsonQuick.toObject(res.result, BodyCourseDetail.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if ("2002".equals(body.errCode)) {
					detail = body.data;
					tv_course_title.setText(detail.cTitle);
					tv_teacher.setText("讲师：" + detail.userInfo_UName);
					tv_intro.setText(detail.intro);
					// isToll and price are turned into strings for SetPayTypeUtils, so isToll 1
					// shows the price and 0 shows free.
					SetPayTypeUtils.setPrice(tv_price, "" + detail.isToll, "" + detail.price);
					// Lessons are requested only after detail is set, so any lesson row that can
					// be tapped has a loaded course behind it.
					getSections();
				} else {
					Tools.showToastShort(mContext, body.errMsg);
				}
			}
		});
	}

	private void getSections() {
		String url = UrlManager.getUrl("GetSectionItem", getCode(), "YOUR_APP_ID");
		RequestParams params = new RequestParams();
		params.addBodyParameter("CID", mStrCid);
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				BodySectionList body;
				try {
					body = GsonQuick.toObject(res.result, BodySectionList.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if ("2002".equals(body.errCode)) {
					// Clearing first stops a reload from adding a second copy of the lessons.
					mAdapter.clear();
					mAdapter.addAll(body.data);
				} else {
					Tools.showToastShort(mContext, body.errMsg);
				}
			}
		});
	}

	/**
	 * A toll course (IsToll 1) plays and downloads only when PayState says the user has paid.
	 */
	private boolean isLocked() {
		// Until the course details arrive nothing can play; this case locks without showing a
		// toast.
		if (detail == null) {
			return true;
		}
		// For example, isToll 1 with payState 0 shows the purchase toast and locks, while isToll 0
		// never locks.
		if (detail.isToll == 1 && detail.payState != 1) {
			Tools.showToastShort(mContext, "此课程为收费课程，请购买后观看");
			return true;
		}
		return false;
	}

	private void download(EntitySection item) {
		if (isLocked()) {
			return;
		}
		String url = item.sFileUrl;
		int dot = url.lastIndexOf(".");
		// The extension is taken only from the last path segment: ".../a/v.mp4" gives ".mp4",
		// while ".../v1.0/video" gives none because its dot comes before the last slash.
		String ext = dot > url.lastIndexOf("/") ? url.substring(dot) : "";
		// The file goes under the path Tools.getPath returns for this course id, named by the
		// lesson's siid plus the extension.
		String target = Tools.getPath(mContext, mStrCid) + item.siid + ext;
		// Course data stored with the download entry. detail is non-null here because isLocked
		// returned false.
		EntityVedioInfo course = new EntityVedioInfo();
		course.CID = "" + detail.cid;
		course.CTitle = detail.cTitle;
		course.CoverImage = detail.coverImage;
		try {
			// A database failure while adding the download is only logged, and no toast is shown.
			DownloadService.getDownloadManager(mContext).addNewDownload(url, item.sName, target, course, true, false, null);
			Tools.showToastShort(mContext, "已加入下载");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 课时 and 笔记 share the space under the course: one shows, the other is hidden.
	 */
	private void showTab(boolean note) {
		lv_section.setVisibility(note ? View.GONE : View.VISIBLE);
		fl_note.setVisibility(note ? View.VISIBLE : View.GONE);
		// The selected tab's label turns red and the other tab's label turns gray.
		tv_tab_section.setTextColor(getResources().getColor(note ? R.color.gray : R.color.red));
		tv_tab_note.setTextColor(getResources().getColor(note ? R.color.red : R.color.gray));
		if (note) {
			mFragmentManager.beginTransaction().show(noteFrgt).commit();
		} else {
			mFragmentManager.beginTransaction().hide(noteFrgt).commit();
		}
	}

	/**
	 * One listener serves the back button and both tabs, telling them apart by the clicked view.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(common_left)) {
				finish();
			} else if (v.equals(tv_tab_section)) {
				showTab(false);
			} else if (v.equals(tv_tab_note)) {
				showTab(true);
			}
		}
	};

	@Override
	public void reLoad() {
		// Retries from the course details; without a network nothing happens.
		if (netIsAvailable()) {
			getDetail();
		}
	}
}
