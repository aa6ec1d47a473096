/*
 * Lists the finished lessons of one course, given by the "cid" extra, read from the local
 * database. Tapping a row plays its saved file in VideoActivity. A confirmed long press removes
 * the row, lowers the course's SectionItem count or deletes the course record when no lessons
 * remain, and broadcasts "down_refresh" so the completed-course list reloads. It then deletes the
 * lesson's row and its file.
 */
package com.lanrivo.download;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.baseadapter.BaseAdapterHelper;
import com.solvitia.baseadapter.QuickAdapter;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.entity.EntityVedioInfo;
import com.lanrivo.utils.FileUtils;
import com.lanrivo.utils.ShowDialog;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 某一课程下已下载的课时
 * 
 */
public class ActivityDownloadClass extends BaseActivity {

	@ViewInject(R.id.common_title)
	TextView title;
	@ViewInject(R.id.common_left)
	ImageButton img_bk;

	@ViewInject(R.id.listView)
	ListView listView;

	QuickAdapter<DownloadInfo> mAdapter;
	Context mContext;

	List<DownloadInfo> list = new ArrayList<DownloadInfo>();
	/**
	 * Course id from the intent; it is matched against DownloadInfo.tid and EntityVedioInfo.CID.
	 */
	String cid;
	private DbUtils dbUtils;

	@Override
	public void setView() {
		setContentView(R.layout.activity_download);
		ViewUtils.inject(this);
		mContext = this;

		cid = getIntent().getStringExtra("cid");
		dbUtils = DbUtils.create(this);
		init();
	}

	@Override
	public void reLoad() {

	}

	private void init() {
		title.setText("下载完成");
		img_bk.setVisibility(View.VISIBLE);
		try {
			// 从库里找出所有符合此课程的课时
			list = dbUtils.findAll(Selector.from(DownloadInfo.class).where("tid", "=", cid).and("isComplete", "=", "2"));
		} catch (DbException e) {
			e.printStackTrace();
			return;
		}
		// Keeps only rows whose isComplete is "2", the same condition the query already applied.
		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			if (!info.getIsComplete().equals("2")) {
				list.remove(info);
				// 删除后下一项移到当前位置
				i--;
			}
		}
		mAdapter = new QuickAdapter<DownloadInfo>(mContext, R.layout.item_dowload_completed, list) {

			@Override
			protected void convert(BaseAdapterHelper helper, final DownloadInfo item) {

				helper.setText(R.id.tv_title, item.getFileName());
				helper.setText(R.id.tv_progress, "文件大小 :" + FileUtils.getFormatSize(item.getFileLength()));
				helper.setImageResource(R.id.img_state, R.drawable.icon_play);

				helper.setOnClickListener(R.id.ll, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The saved file path goes as "URL" and the file name as "STRING".
						mContext.startActivity(
								new Intent(mContext, VideoActivity.class).putExtra("URL", item.getFileSavePath()).putExtra("STRING", item.getFileName()));
					}
				});

			}

		};

		listView.setAdapter(mAdapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				final DownloadInfo dinfo = list.get(position);
				String msg = "确定要删除此课时？";
				ShowDialog.show(mContext, msg, new ShowDialog.DialogCallback() {

					@Override
					public void possitive() {
						// 先删除view
						mAdapter.remove(dinfo);
						// Lesson count left for the course after this deletion; it is logged
						// below.
						int num = 0;
						try {
							EntityVedioInfo info = dbUtils
									.findFirst(Selector.from(EntityVedioInfo.class).where("CID", "=", dinfo.getTid()));
							// 如果此课程的数量为1，说明以后一此课时了，则把整调数据也删掉
							num = Integer.parseInt(info.SectionItem);
							// Worked case: SectionItem "3" becomes 2 and is written back; "1"
							// becomes 0 and the course record is deleted instead.
							num = num - 1;
							if (num < 1) {
								num = 0;
								dbUtils.delete(info);
							} else {
								// 否则就更新此课程下的课时数量
								info.SectionItem = num + "";
								// Updates only the SectionItem column of the record whose CID
								// matches this lesson's tid.
								dbUtils.update(info, WhereBuilder.b("CID", "=", dinfo.getTid()), "SectionItem");
							}
							LogUtil.i("num=" + num);
							// 通知中间列表刷新
							mContext.sendBroadcast(new Intent("down_refresh"));
							// 删除相应的数据与库
							dbUtils.delete(dinfo);
							Tools.DeleteFile(new File(dinfo.getFileSavePath()));

						} catch (Exception e) {
							// An exception at any step skips the steps after it; e.g. if the
							// course lookup throws, no broadcast is sent and neither the row nor
							// the file is deleted.
							LogUtil.i("e=" + e.getMessage());
							e.printStackTrace();
						}

					}
				});
				return false;
			}
		});

		img_bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
