/*
 * Shows download tasks that are not yet finished, taken from the DownloadManager that
 * DownloadService supplies. Tasks whose isComplete is "2" are dropped before display. A confirmed
 * long press removes a task through NewDownloadAdapter. onResume redraws the list, and onStop
 * saves the manager's task list.
 */
package com.lanrivo.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.baseadapter.QuickAdapter;
import com.lanrivo.R;
import com.lanrivo.base.BaseFragment;
import com.lanrivo.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

public class FrgDownload extends BaseFragment {

	NewDownloadAdapter adapter;

	@ViewInject(R.id.listView)
	ListView listView;
	Context mContext;
	private DownloadManager mDownloadManager;

	QuickAdapter<DownloadInfo> mAdapter;
	List<DownloadInfo> list = new ArrayList<DownloadInfo>();

	@Override
	public View setView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frg_download, null);
		ViewUtils.inject(this, view);
		mContext = getActivity();
		mDownloadManager = DownloadService.getDownloadManager(mContext);
		init();
		return view;
	}

	private void init() {

		// The manager's task list is filtered in place below, so the adapter and the long-press
		// lookup share this same list.
		list = mDownloadManager.getDownloadInfoList();

		for (int i = 0; i < list.size(); i++) {
			DownloadInfo info = list.get(i);
			// 已完成则从此去掉
			if (info.getIsComplete().equals("2")) {
				list.remove(info);
				// 删除后下一项移到当前位置
				i--;
			}
		}
		adapter = new NewDownloadAdapter(mContext, list);
		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				DownloadInfo info = list.get(position);
				String msg = "确定要删除次任务吗？";
				// A task whose handler state is SUCCESS gets a different confirmation prompt;
				// otherwise the default message stays.
				if (info.getState() == HttpHandler.State.SUCCESS) {
					msg = "此课程已下载完毕确定要删除吗？";
				}
				ShowDialog.show(mContext, msg, new ShowDialog.DialogCallback() {
					@Override
					public void possitive() {
						// Removal is left to NewDownloadAdapter, keyed by the position captured at
						// long-press time.
						adapter.remove(position);
					}
				});
				return false;
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return to the screen so the task states shown are current.
		adapter.notifyDataSetChanged();

	}

	@Override
	public void reLoad() {
		
	}

	@Override
	public void onStop() {
		// 把每个任务都记录下来
		if (mDownloadManager != null && adapter != null) {
			try {

				mDownloadManager.backupDownloadInfoList();

			} catch (DbException e) {
			}
		}
		super.onStop();
	}

	@Override
	protected void lazyLoad() {
		
	}

	
}
