/*
 * Runs lesson downloads and keeps the in-memory task list and the database rows in step. Every
 * start goes through start, which wraps the caller's callback in a ManagerCallBack; that wrapper
 * records state and progress on the task, saves it, and forwards every event. Removal must stop
 * the download and drop the task from the list before its row is deleted, because the wrapper only
 * writes tasks that are still in the list. When a lesson finishes, the course record is created or
 * its lesson count is raised, and a down_refresh broadcast goes out.
 */
package com.lanrivo.download;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lanrivo.entity.EntityVedioInfo;
import com.lanrivo.utils.HttpTools;
import com.cyvatix.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务的管理：任务列表与库同步
 */
public class DownloadManager {

	private List<DownloadInfo> downloadInfoList;

	private Context mContext;
	private DbUtils db;

	DownloadManager(Context context) {
		mContext = context;
		db = DbUtils.create(mContext);
		try {
			downloadInfoList = db.findAll(Selector.from(DownloadInfo.class));
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		// A failed read leaves the list null, so an empty list is started instead.
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
		// 上次退出时未完成的任务已没有下载线程，置为暂停
		for (DownloadInfo info : downloadInfoList) {
			// The new states are only held in memory; the stored rows keep their old state until
			// each task is saved again.
			if (!"2".equals(info.getIsComplete())) {
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
	}

	Context getContext() {
		return mContext;
	}

	/** 任务列表本身（调用者从中去掉已完成的项目） */
	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	/**
	 * 新建下载任务；任务带上课程的名称和封面，课时下载完成时才在库里记下课程（下载完成列表）
	 */
	public void addNewDownload(String url, String fileName, String target, EntityVedioInfo course,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
		// course must not be null, because its CID, title and cover are read right away.
		DownloadInfo info = new DownloadInfo();
		info.setDownloadUrl(url);
		info.setFileName(fileName);
		info.setFileSavePath(target);
		info.setTid(course.CID);
		info.setCourseTitle(course.CTitle);
		info.setCourseCover(course.CoverImage);
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		// The task joins the list before start, so the wrapper's list check lets its writes
		// through from the very first event.
		downloadInfoList.add(info);
		start(info, callback);
	}

	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		start(info, callback);
	}

	private void start(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// The download runs through HttpTools' shared instance, and the wrapper sees every event
		// before the caller's callback does.
		HttpHandler<File> handler = HttpTools.getHttpUtilsInstance().download(info.getDownloadUrl(), info.getFileSavePath(),
				info.isAutoResume(), info.isAutoRename(), new ManagerCallBack(info, callback));
		info.setHandler(handler);
		info.setState(handler.getState());
		// The first save inserts the task's row; later saves update it.
		db.saveOrUpdate(info);
	}

	public void stopDownload(DownloadInfo info) throws DbException {
		HttpHandler<File> handler = info.getHandler();
		if (handler != null) {
			// A task loaded from the database has no handler until it is restarted, so only its
			// state is changed and saved.
			handler.cancel();
		}
		info.setState(HttpHandler.State.CANCELLED);
		db.saveOrUpdate(info);
	}

	public void removeDownload(DownloadInfo info) throws DbException {
		// Stops and saves first, then leaves the list, so a late onCancelled from the wrapper no
		// longer writes the row back after the delete.
		stopDownload(info);
		downloadInfoList.remove(info);
		db.delete(info);
		// A finished lesson's file is kept; only partial downloads lose their file on disk.
		if (!"2".equals(info.getIsComplete())) {
			Tools.DeleteFile(new File(info.getFileSavePath()));
		}
	}

	/** 记下每个任务的状态 */
	public void backupDownloadInfoList() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			HttpHandler<File> handler = info.getHandler();
			// Tasks never started in this process have no handler and keep the state already in
			// the database.
			if (handler != null) {
				info.setState(handler.getState());
				db.saveOrUpdate(info);
			}
		}
	}

	/**
	 * 更新任务的状态、进度并存库，再交给基础回调（带上它的userTag）
	 */
	public class ManagerCallBack extends RequestCallBack<File> {

		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		/**
		 * Every event passes through here first. It also copies this wrapper's userTag to the base
		 * callback, so the caller's callback sees the tag that was set on the wrapper.
		 */
		private void save(HttpHandler.State state) {
			downloadInfo.setState(state);
			// 已删除的任务不再写回库里
			if (downloadInfoList.contains(downloadInfo)) {
				try {
					db.saveOrUpdate(downloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			if (baseCallBack != null) {
				baseCallBack.setUserTag(getUserTag());
			}
		}

		@Override
		public void onStart() {
			save(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// total and current are byte counts, stored before save so that the row holds the
			// newest progress.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save(HttpHandler.State.LOADING);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			File file = responseInfo.result;
			// The returned file's path and size replace the planned path and any partial counts,
			// and isComplete becomes "2" before the save.
			downloadInfo.setFileSavePath(file.getAbsolutePath());
			downloadInfo.setFileLength(file.length());
			downloadInfo.setProgress(file.length());
			downloadInfo.setIsComplete("2");
			save(HttpHandler.State.SUCCESS);
			// 课程下已下载的课时数加一（课程的第一个课时时记下课程，课时数为1），通知下载完成列表刷新
			try {
				// A course row keyed by CID counts its finished lessons in SectionItem. For
				// example, "3" becomes "4", and a course with no row yet is saved with "1".
				EntityVedioInfo course = db.findFirst(Selector.from(EntityVedioInfo.class).where("CID", "=", downloadInfo.getTid()));
				if (course != null) {
					course.SectionItem = (Integer.parseInt(course.SectionItem) + 1) + "";
					db.update(course, "SectionItem");
				} else {
					course = new EntityVedioInfo();
					course.CID = downloadInfo.getTid();
					course.CTitle = downloadInfo.getCourseTitle();
					course.CoverImage = downloadInfo.getCourseCover();
					course.SectionItem = "1";
					db.save(course);
				}
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Sent even if the course update failed, so listeners still refresh after every
			// completed lesson.
			mContext.sendBroadcast(new Intent("down_refresh"));
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			save(HttpHandler.State.FAILURE);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			save(HttpHandler.State.CANCELLED);
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}

}
