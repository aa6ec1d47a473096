/*
 * Holds one lesson download as a database row: where the file comes from and where it goes, its
 * byte counts, its last known state, and the course it belongs to. DownloadManager fills it in,
 * updates it from the download callbacks, and saves it after each change.
 */
package com.lanrivo.download;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个课时的下载任务（存在库里）
 */
public class DownloadInfo {

	private long id;

	/**
	 * Only the live download in this process. It is marked transient so it is never stored, and it
	 * is null for tasks loaded from the database until they are restarted.
	 */
	@Transient
	private HttpHandler<File> handler;

	/**
	 * Stored with the row, but on load DownloadManager overwrites it with CANCELLED for any task
	 * whose isComplete is not "2".
	 */
	private HttpHandler.State state;

	private String downloadUrl;

	private String fileName;

	/**
	 * Holds the target path when the task is queued; on success it is replaced by the absolute
	 * path of the file the download returned.
	 */
	private String fileSavePath;

	/**
	 * Bytes received and total bytes, as last reported by onLoading. On success both are set to
	 * the file's length.
	 */
	private long progress;

	private long fileLength;

	/**
	 * Passed straight to the download call each time the task starts or resumes.
	 */
	private boolean autoResume;

	private boolean autoRename;

	/** 课程id */
	private String tid;

	/** 课程名称、封面（课时下载完成时记下课程） */
	private String courseTitle;

	private String courseCover;

	/** "2" 下载完成 */
	private String isComplete = "1";

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCourseCover() {
		return courseCover;
	}

	public void setCourseCover(String courseCover) {
		this.courseCover = courseCover;
	}

	public String getIsComplete() {
		return isComplete;
	}

	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}

}
