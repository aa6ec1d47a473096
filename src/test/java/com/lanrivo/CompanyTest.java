/*
 * Robolectric tests of the company and personal tabs: daily sign-in and points, the scan screen,
 * the knowledge base, exams and exam history. Before each test, the local AppServer is started,
 * the test user is logged in and MainActivity is built. open clicks a tab and then a row, and
 * builds the activity from the intent that row started, so its extras carry over. Tests add copies
 * of entries to AppServer.state to force a second page. web checks the WebActivity a row opens,
 * and http calls the exam pages directly to submit answers outside the app.
 */
package com.lanrivo;

import static com.lanrivo.TestSupport.find;
import static com.lanrivo.TestSupport.list;
import static com.lanrivo.TestSupport.pullUp;
import static com.lanrivo.TestSupport.rows;
import static com.lanrivo.TestSupport.str;
import static com.lanrivo.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrivo.company.ActivityExamTeacher;
import com.lanrivo.company.ActivityKnowladge;
import com.lanrivo.mine.ActivityExamHistory;
import com.lanrivo.ui.AticvitySign;
import com.lanrivo.ui.MainActivity;
import com.lanrivo.ui.WebActivity;
import com.zxing.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
	/**
	 * Base URL of the files the test server serves; the pages a row opens are expected at this URL
	 * plus a path.
	 */
	static final String F = "http://www.appserver.example/WebServer/files/";
	MainActivity main;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.USER);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a tab of MainActivity, then a row of it; returns the screen that row starts. */
	<T extends Activity> ActivityController<T> open(int tab, int row, Class<T> c) {
		main.findViewById(tab).performClick();
		// Runs the queued main-thread work so the tab switch has finished and the row view exists
		// before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Building the screen from the captured intent passes its extras along, as a real start
		// would.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** Clicks adapter row pos; returns the WebActivity it starts, checking its title and loaded url. */
	static WebActivity web(ListView lv, int pos, String title, String url) {
		// The pull-to-refresh list places one header view ahead of the rows, so data row pos sits
		// at list position pos + 1.
		lv.performItemClick(lv, pos + 1, pos + 1);
		WebActivity w = TestSupport.next(WebActivity.class);
		assertEquals(title, ((TextView) w.findViewById(R.id.common_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
		return w;
	}

	static String http(String url, String method) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (method.equals("POST")) {
			c.setDoOutput(true);
			c.getOutputStream().write("answer=119".getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body one token. An empty body would make next()
			// throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void signInAddsRowAndPointsOncePerDay() {
		AticvitySign a = open(R.id.rb_company, R.id.re_qd, AticvitySign.class).get();
		ListView lv = list(a.getWindow().getDecorView());
		// The server starts with one sign-in row for this user, and signing adds a second one.
		TestSupport.await(() -> rows(lv) == 1);
		a.findViewById(R.id.btn_sign).performClick();
		TestSupport.await(() -> rows(lv) == 2);
		assertEquals("签到成功!", ShadowToast.getTextOfLatestToast());
		// The new row is listed first, and its time begins with today's date.
		assertTrue(text(lv, 0, R.id.tv_qd_time).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertEquals("+5", text(lv, 0, R.id.tv_qd_add));
		a.findViewById(R.id.btn_sign).performClick();
		// A second sign-in on the same day is refused and adds no row.
		TestSupport.await(() -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(lv));
		a.finish();
		main.findViewById(R.id.rb_jf).performClick();
		TestSupport.await(() -> {
			// Each poll moves the main looper 200 ms ahead so delayed work on the points tab runs.
			// The score view may not exist yet, so null is treated as not ready.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			TextView score = main.findViewById(R.id.tv_score);
			return score != null && "125".equals(score.getText().toString());
		});
	}

	@Test
	public void scanOpensStandInAndBackCloses() {
		CaptureActivity c = open(R.id.rb_company, R.id.re_scan, CaptureActivity.class).get();
		// Back finishes the scan screen at once.
		c.onBackPressed();
		assertTrue(c.isFinishing());
	}

	@Test
	public void knowledgeTabsArticlesPagingAndCache() {
		// Ten copies of the first article, with NIDs 100–109, give its type 12 articles: 10 on the
		// first page and 2 more after a pull-up.
		for (int i = 0; i < 10; i++) {
			JsonObject n = AppServer.state.getAsJsonArray("news").get(0).getAsJsonObject().deepCopy();
			n.addProperty("NID", "" + (100 + i));
			n.addProperty("NTitle", "制度" + i);
			AppServer.state.getAsJsonArray("news").add(n);
		}
		ActivityKnowladge k = open(R.id.rb_company, R.id.re_zsk, ActivityKnowladge.class).get();
		ViewPager vp = k.findViewById(R.id.viewPager);
		TestSupport.await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 2);
		assertEquals("公司制度", vp.getAdapter().getPageTitle(0));
		PullToRefreshListView p = vp.getChildAt(0).findViewById(R.id.pullListView);
		ListView lv = p.getRefreshableView();
		TestSupport.await(() -> rows(lv) == 10);
		// A failed pull-up followed by a real one must still end at 12 rows, so the failed attempt
		// must not advance the page.
		TestSupport.failedPull(p, false);
		pullUp(p);
		TestSupport.await(() -> rows(lv) == 12);
		assertEquals("考勤管理制度", text(lv, 0, R.id.item_news_title));
		web(lv, 0, "知识库", F + "news1.html");
		// the next open builds its tabs from the cached reply, whatever the server says now
		AppServer.state.getAsJsonArray("newsTypes").remove(1);
		ActivityKnowladge k2 = Robolectric.buildActivity(ActivityKnowladge.class).setup().get();
		assertEquals(2, ((ViewPager) k2.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void examsOpenUntakenToastTakenAndSubmitMarksTaken() throws Exception {
		ActivityController<ActivityExamTeacher> ctl = open(R.id.rb_company, R.id.re_exam, ActivityExamTeacher.class);
		ActivityExamTeacher a = ctl.get();
		ListView lv = list(a.getWindow().getDecorView());
		// The server starts with two exams: the first not taken, the second taken.
		TestSupport.await(() -> rows(lv) == 2);
		assertEquals("未考试", text(lv, 0, R.id.state));
		assertEquals("已考试", text(lv, 1, R.id.state));
		// List position 2 is the taken exam (row 1 after the header). It only shows a toast and
		// starts nothing.
		lv.performItemClick(lv, 2, 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("您已经参加过此考试!", ShadowToast.getTextOfLatestToast());
		String page = F + "exam/page?EID=1&UID=1";
		web(lv, 0, "安全知识考试", page).finish();
		// Loads the exam page itself and takes the form's action from the HTML. The &amp; entities
		// are turned back into & and the action is resolved against the page URL before it is
		// posted.
		Matcher m = Pattern.compile("action=\"([^\"]+)\"").matcher(http(page, "GET"));
		assertTrue(m.find());
		http(new URL(new URL(page), m.group(1).replace("&amp;", "&")).toString(), "POST");
		// Pausing and resuming makes the screen load its list again, and the submitted exam then
		// shows as taken.
		ctl.pause().resume();
		TestSupport.await(() -> rows(lv) == 2 && text(lv, 0, R.id.state).equals("已考试"));
		// a failed pull-up asks for the same page again; a failed first page shows the error view
		JsonArray ex = AppServer.state.getAsJsonArray("exams");
		// Ten copies of the first exam make twelve in all: the first page shows 10, and the
		// pull-up adds the last 2.
		for (int i = 0; i < 10; i++)
			ex.add(ex.get(0).deepCopy());
		ctl.pause().resume();
		TestSupport.await(() -> rows(lv) == 10);
		PullToRefreshListView p = a.findViewById(R.id.pullListView);
		TestSupport.failedPull(p, false);
		pullUp(p);
		TestSupport.await(() -> rows(lv) == 12);
		// With the server down, the reload on resume fails on the first page, so the list's empty
		// view shows the error message.
		TestSupport.serverDown();
		ctl.pause().resume();
		TestSupport.await(() -> find(lv.getEmptyView(), str(R.string.error_message)) != null);
	}

	@Test
	public void examHistoryListsTakenAndOpensPage() {
		JsonArray exams = AppServer.state.getAsJsonArray("exams");
		// Ten copies of the taken exam make eleven taken exams: 10 on the first page, then 1 after
		// a pull-up.
		for (int i = 0; i < 10; i++)
			exams.add(exams.get(1).deepCopy());
		ActivityExamHistory h = open(R.id.rb_personal, R.id.re_exam_history, ActivityExamHistory.class).get();
		ListView lv = list(h.getWindow().getDecorView());
		TestSupport.await(() -> rows(lv) == 10);
		assertEquals("产品知识考试", text(lv, 0, R.id.tv_name));
		assertEquals("时间: 2024-03-10 15:30:00", text(lv, 0, R.id.tv_start));
		web(lv, 0, "产品知识考试", F + "exam/page?EID=2&UID=1");
		// a pull-up offline, then the reload, shows the first page; a failed pull-up asks for the same page again
		PullToRefreshListView p = h.findViewById(R.id.pullListView);
		TestSupport.failedPull(p, true);
		h.sendBroadcast(new Intent("reConnect"));
		TestSupport.await(() -> rows(lv) == 10);
		TestSupport.failedPull(p, false);
		pullUp(p);
		TestSupport.await(() -> rows(lv) == 11);
	}
}
