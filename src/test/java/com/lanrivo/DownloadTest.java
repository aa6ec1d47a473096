/*
 * Robolectric tests of lesson downloads: starting a download, a finished course, stopping and
 * resuming, and deleting running lessons, finished lessons and whole courses. Tasks come from
 * DownloadService's manager. Stored results are read back from xUtils DbUtils: DownloadInfo rows
 * by tid, and the EntityVedioInfo course row by CID, whose SectionItem holds the lesson count.
 * myDownload builds the My Downloads screen and returns its running list first and its completed
 * list second. A second local server stalls a file so a download can be caught while it is still
 * running.
 */
package com.lanrivo;

import static com.lanrivo.TestSupport.row;
import static com.lanrivo.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.lanrivo.download.ActivityDownloadClass;
import com.lanrivo.download.DownloadInfo;
import com.lanrivo.download.DownloadService;
import com.lanrivo.download.FrgDownload;
import com.lanrivo.download.VideoActivity;
import com.lanrivo.entity.EntityVedioInfo;
import com.lanrivo.mine.ActivityMyDownload;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.HttpHandler.State;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	Application app;
	DbUtils db;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		TestSupport.loginAs(app, TestSupport.USER);
		db = DbUtils.create(app);
	}

	/** The lessons list of a course's detail, once loaded. */
	private ListView lessons(String cid) {
		return TestSupport.detail(cid).findViewById(R.id.lv_section);
	}

	/** Taps 下载 on lesson i and returns its task. */
	private DownloadInfo download(ListView lessons, int i) {
		row(lessons, i).findViewById(R.id.tv_section_down).performClick();
		List<DownloadInfo> l = DownloadService.getDownloadManager(app).getDownloadInfoList();
		// The newest task is last. Null means no task was created, as for a locked course.
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	private DownloadInfo downloaded(ListView lessons, int i) {
		final DownloadInfo info = download(lessons, i);
		TestSupport.await(() -> info.getState() == State.SUCCESS);
		return info;
	}

	/** Mine → 我的下载: the lists of 正在下载 and 下载完成. */
	private ListView[] myDownload() {
		ActivityMyDownload my = Robolectric.buildActivity(ActivityMyDownload.class).setup().get();
		ListView[] lists = new ListView[2];
		for (Fragment f : my.getSupportFragmentManager().getFragments())
			lists[f instanceof FrgDownload ? 0 : 1] = f.getView().findViewById(R.id.listView);
		return lists;
	}

	private static void longPressAndConfirm(ListView lv, int i) {
		// Calls the long-click listener directly, then presses the positive button of the
		// confirmation dialog it shows.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, i), i, i);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> true);
	}

	private List<DownloadInfo> tasks(String cid) throws Exception {
		return db.findAll(Selector.from(DownloadInfo.class).where("tid", "=", cid));
	}

	private String count(String cid) throws Exception {
		EntityVedioInfo c = db.findFirst(Selector.from(EntityVedioInfo.class).where("CID", "=", cid));
		// Null when no course row exists. Otherwise it returns the stored lesson count as a
		// string.
		return c == null ? null : c.SectionItem;
	}

	@Test
	public void lessonDownloadsAndItsCourseShowsInCompleted() throws Exception {
		// Course 3 is unpaid, so tapping download creates no task.
		assertNull(download(lessons("3"), 0));
		assertEquals("此课程为收费课程，请购买后观看", ShadowToast.getTextOfLatestToast());

		DownloadInfo info = downloaded(lessons("1"), 0);
		assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
		assertEquals(4996, new File(info.getFileSavePath()).length());
		assertEquals("2", tasks("1").get(0).getIsComplete());
		ListView[] my = myDownload();
		assertEquals(0, my[0].getAdapter().getCount());
		assertEquals(1, my[1].getAdapter().getCount());
		assertEquals("高效沟通技巧", text(row(my[1], 0), R.id.tv_title));
		// The completed course row counts its one finished lesson.
		assertEquals("1 课时", text(row(my[1], 0), R.id.tv_progress));
	}

	@Test
	public void runningDownloadStopsResumesAndDeletes() throws Exception {
		// a lesson file whose first request halts partway until the gate opens
		final CountDownLatch gate = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", (HttpExchange ex) -> {
			// Declares 20000 bytes but sends 4000 first. A request without a Range header then
			// waits for the gate. A resumed request carries Range and gets the remaining 16000 at
			// once.
			ex.sendResponseHeaders(200, 20000);
			OutputStream out = ex.getResponseBody();
			out.write(new byte[4000]);
			out.flush();
			try {
				if (ex.getRequestHeaders().getFirst("Range") == null)
					gate.await();
				out.write(new byte[16000]);
			} catch (InterruptedException | IOException e) {
			}
			ex.close();
		});
		// A thread per exchange lets a resumed request be served while the first one is still
		// stalled at the gate.
		slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		slow.start();
		try {
			for (JsonElement s : AppServer.state.getAsJsonArray("sections"))
				s.getAsJsonObject().addProperty("SFileUrl", "http://127.0.0.1:" + slow.getAddress().getPort() + "/big.mp4");
			ListView lessons = lessons("1");
			final DownloadInfo info = download(lessons, 0);
			TestSupport.await(() -> info.getState() == State.LOADING);
			ListView[] my = myDownload();
			final ListView running = my[0];
			View r = row(running, 0);
			assertEquals("第一课 学会倾听", text(r, R.id.tv_title));
			// 4000 of 20000 bytes is 20 %, and the pattern accepts 1–99 %, so the row is caught
			// mid-download.
			assertTrue(text(r, R.id.tv_progress), text(r, R.id.tv_progress).matches("已下载 [1-9]\\d? % \\| .*"));
			assertEquals("下载中", text(r, R.id.tv_state));
			assertEquals(0, my[1].getAdapter().getCount());

			// The first tap stops the task: its state becomes CANCELLED and the row shows 等待中.
			r.findViewById(R.id.layout_click).performClick();
			TestSupport.await(() -> true);
			assertEquals(State.CANCELLED, info.getState());
			assertEquals("等待中", text(r, R.id.tv_state));

			// The second tap resumes with a Range request, so the file reaches the full 20000
			// bytes and the task moves to the completed list.
			r.findViewById(R.id.layout_click).performClick();
			TestSupport.await(() -> running.getAdapter().getCount() == 0);
			assertEquals(20000, new File(info.getFileSavePath()).length());
			assertEquals("1 课时", text(row(my[1], 0), R.id.tv_progress));

			// Both new downloads are first requests without Range, so both stall at the gate and
			// stay LOADING.
			final DownloadInfo part = download(lessons, 1), other = download(lessons("4"), 0);
			TestSupport.await(() -> part.getState() == State.LOADING && other.getState() == State.LOADING);
			my = myDownload();
			final ListView again = my[0];
			assertEquals(2, again.getAdapter().getCount());
			// Each deletion removes row 0, so the second call deletes the task that moved up into
			// its place.
			longPressAndConfirm(again, 0);
			longPressAndConfirm(again, 0);
			assertEquals(0, again.getAdapter().getCount());
			assertFalse(new File(part.getFileSavePath()).exists());
			// Course 1 keeps only its finished lesson, with a count of 1. Course 4 finished
			// nothing, so it has no tasks and no course row.
			assertEquals(1, tasks("1").size());
			assertEquals("1", count("1"));
			assertTrue(tasks("4").isEmpty());
			assertNull(count("4"));
			assertEquals(1, my[1].getAdapter().getCount());
		} finally {
			// Opening the gate releases the handler threads still waiting on it, so the server can
			// stop.
			gate.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void completedLessonPlaysFromItsFileAndDeletes() throws Exception {
		ListView lessons = lessons("1");
		DownloadInfo first = downloaded(lessons, 0);
		downloaded(lessons, 1);
		ListView done = myDownload()[1];
		assertEquals("2 课时", text(row(done, 0), R.id.tv_progress));
		// Tapping a completed course opens its lessons screen, with the course id as cid.
		done.performItemClick(row(done, 0), 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("cid"));
		ActivityDownloadClass cls = Robolectric.buildActivity(ActivityDownloadClass.class, open).setup().get();
		ListView lv = cls.findViewById(R.id.listView);
		assertEquals(2, lv.getAdapter().getCount());

		row(lv, 0).findViewById(R.id.ll).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		// A downloaded lesson plays from its saved file path rather than from the server URL.
		assertEquals(first.getFileSavePath(), play.getStringExtra("URL"));
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		VideoView vv = video.findViewById(R.id.video_detail);
		assertEquals(first.getFileSavePath(), shadowOf(vv).getVideoURIString());

		// Deleting one lesson removes its file and task, and lowers the course's count from 2 to
		// 1.
		longPressAndConfirm(lv, 0);
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(new File(first.getFileSavePath()).exists());
		assertEquals(1, tasks("1").size());
		assertEquals("1", count("1"));
		assertEquals("1 课时", text(row(done, 0), R.id.tv_progress));
	}

	@Test
	public void deletingCourseRemovesItsRowsAndFiles() throws Exception {
		ListView[] my = myDownload();
		ListView done = my[1];
		ListView one = lessons("1");
		DownloadInfo a = downloaded(one, 0), b = downloaded(one, 1);
		DownloadInfo other = downloaded(lessons("4"), 0);
		// 正在下载 lays out its three rows, now finished, and then drops them
		for (int i = 0; i < 3; i++)
			row(my[0], i);
		TestSupport.await(() -> my[0].getAdapter().getCount() == 0);
		assertEquals(2, done.getAdapter().getCount());
		assertEquals("2 课时", text(row(done, 0), R.id.tv_progress));

		// Course 1 is listed first. Deleting it removes both of its lessons' tasks, files and its
		// course row, and leaves course 4 untouched.
		longPressAndConfirm(done, 0);
		assertEquals(1, done.getAdapter().getCount());
		assertEquals("公司发展历程", text(row(done, 0), R.id.tv_title));
		assertTrue(tasks("1").isEmpty());
		assertNull(count("1"));
		assertFalse(new File(a.getFileSavePath()).exists());
		assertFalse(new File(b.getFileSavePath()).exists());
		assertTrue(new File(other.getFileSavePath()).exists());
		assertEquals("1", count("4"));

		longPressAndConfirm(done, 0);
		assertEquals(0, done.getAdapter().getCount());
		assertTrue(tasks("4").isEmpty());
		assertNull(count("4"));
		assertFalse(new File(other.getFileSavePath()).exists());
	}
}
