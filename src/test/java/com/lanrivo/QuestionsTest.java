/*
 * Covers asking teachers questions, viewing answers with their image, voice and comments, and the
 * user's own question list, against the server. Shared helpers open a teacher's home from the
 * teacher list, open its quiz screen and submit text, while xb reads a user's coin balance
 * straight from the server. Each test logs a user in first. The free-teacher test switches to a
 * second user whose balance is below the asking price. Server state is edited in place to lengthen
 * lists before screens load them.
 */
package com.lanrivo;

import static com.lanrivo.TestSupport.fromTab;
import static com.lanrivo.TestSupport.list;
import static com.lanrivo.TestSupport.next;
import static com.lanrivo.TestSupport.row;
import static com.lanrivo.TestSupport.rows;
import static com.lanrivo.TestSupport.str;
import static com.lanrivo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrivo.company.ActivityFamousTeacher;
import com.lanrivo.mine.ActivityMyQuestions;
import com.lanrivo.teacherhome.platform.ActivityComment;
import com.lanrivo.teacherhome.platform.ActivityTeacherHome;
import com.lanrivo.teacherhome.platform.CKDAActivity;
import com.lanrivo.teacherhome.platform.TeacherQuizActivity;
import com.lanrivo.ui.ActitvityShowImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
	static final String FILES = "http://www.appserver.example/WebServer/files/";

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.USER);
	}

	/**
	 * Returns the raw GetBalance response, which tests check for a Data value.
	 */
	static String xb(int uid) {
		return TestSupport.post("GetBalance", "UID=" + uid);
	}

	/** Opens a teacher's home from the teacher list and waits for the questions. */
	static ActivityTeacherHome teacherHome(String tname) {
		Activity famous = fromTab(R.id.rb_company, R.id.re_wd, ActivityFamousTeacher.class);
		final ListView lv = list(famous.getWindow().getDecorView());
		// The teacher list holds two teachers. Item clicks use adapter positions, so the matching
		// index is shifted by the header count.
		TestSupport.await(() -> rows(lv) == 2);
		// pos stays -1 when no teacher's name matches.
		int pos = -1;
		for (int i = 0; i < 2; i++)
			if (tname.equals(text(row(lv, i), R.id.name)))
				pos = i + lv.getHeaderViewsCount();
		lv.performItemClick(null, pos, pos);
		ActivityTeacherHome home = next(ActivityTeacherHome.class);
		// Waits until the home's list exists and holds at least one question.
		TestSupport.await(() -> home.findViewById(R.id.listView) != null && rows((ListView) home.findViewById(R.id.listView)) > 0);
		return home;
	}

	static TeacherQuizActivity quiz(ActivityTeacherHome home) {
		home.findViewById(R.id.tv_tw).performClick();
		return next(TeacherQuizActivity.class);
	}

	static void ask(TeacherQuizActivity q, String txt) {
		((EditText) q.findViewById(R.id.et_quiz)).setText(txt);
		q.findViewById(R.id.common_right).performClick();
		// Idling lets the validation toast or the confirmation dialog appear before the caller
		// checks for it.
		shadowOf(q.getMainLooper()).idle();
	}

	@Test
	public void askPricedTeacher_confirmsChargesAndListsQuestion() {
		ActivityTeacherHome home = teacherHome("王老师");
		assertEquals("王老师", ((TextView) home.findViewById(R.id.name)).getText().toString());
		assertEquals("十年企业培训经验，擅长职场沟通与时间管理。", ((TextView) home.findViewById(R.id.intro)).getText().toString());
		ListView lv = home.findViewById(R.id.listView);
		assertEquals(1, rows(lv));
		assertEquals("如何做好会议记录？", text(lv, 0, R.id.wt));

		TeacherQuizActivity q = quiz(home);
		ask(q, "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		ask(q, "怎样写周报？");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// A priced teacher asks for confirmation and shows the charge. Confirming takes 5 coins,
		// which leaves 45.
		assertEquals("需要扣除:5.0 学币", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(xb(1).contains("\"Data\":45"));
		String log = TestSupport.post("GetMoneyLog", "UID=1");
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
		// the number of occurrences of the log text, which here is two.
		assertEquals(2, log.split("向王老师提问", -1).length - 1);
		// The new question is listed first.
		TestSupport.await(() -> rows(lv) == 2);
		assertEquals("怎样写周报？", text(lv, 0, R.id.wt));
	}

	@Test
	public void freeTeacherSendsAtOnce_shortBalanceRefused() {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.USER2);
		TeacherQuizActivity q = quiz(teacherHome("王老师"));
		ask(q, "能讲讲复盘吗？");
		// The second user's balance of 3 is below the 5-coin price, so the request is refused and
		// the balance stays at 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> "学币余额不足，本次提问需要5学币".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(xb(2).contains("\"Data\":3"));

		ActivityTeacherHome home = teacherHome("赵老师");
		q = quiz(home);
		// A free teacher sends the question without a dialog and charges nothing.
		ask(q, "如何带新人？");
		TestSupport.await(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(xb(2).contains("\"Data\":3"));
		ListView lv = home.findViewById(R.id.listView);
		TestSupport.await(() -> rows(lv) == 2);
		// a next page that fails is asked for again at the next scroll to the end
		JsonArray qs = AppServer.state.getAsJsonArray("questions");
		// Adding 49 copies lets the refresh broadcast fill a first page of fifty, leaving one row
		// for the next page.
		for (int i = 0; i < 49; i++)
			qs.add(qs.get(1).deepCopy());
		home.sendBroadcast(new Intent("refresh"));
		TestSupport.await(() -> rows(lv) == 50);
		TestSupport.serverDown();
		// Scrolling to the end with the server down asks for the next page and shows the error
		// toast. Once the server is back, the next scroll fetches the remaining row.
		toEnd(lv);
		TestSupport.await(() -> str(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.serverUp();
		toEnd(lv);
		TestSupport.await(() -> rows(lv) == 51);
	}

	private static void toEnd(ListView lv) {
		// Selecting the last row and idling triggers the list's end-of-scroll loading.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(lv.getContext().getMainLooper()).idle();
	}

	@Test
	public void answers_imageVoiceAndComments() {
		JsonArray as = AppServer.state.getAsJsonArray("answers");
		// A second copy of the first answer gives the answer screen two rows.
		as.add(as.get(0).deepCopy());
		ActivityTeacherHome home = teacherHome("王老师");
		ListView qs = home.findViewById(R.id.listView);
		row(qs, 0).findViewById(R.id.ckda).performClick();
		CKDAActivity ck = next(CKDAActivity.class);
		ListView lv = ck.findViewById(R.id.listView);
		TestSupport.await(() -> rows(lv) == 2 && lv.getChildCount() > 0);
		assertEquals("如何做好会议记录？", ((TextView) ck.findViewById(R.id.wt)).getText().toString());
		View a = lv.getChildAt(0);
		assertEquals("先列出议题，会上只记结论和待办，会后当天发出。", text(a, R.id.wt));

		a.findViewById(R.id.daImg).performClick();
		Intent img = shadowOf(ck).getNextStartedActivity();
		assertEquals(ActitvityShowImage.class.getName(), img.getComponent().getClassName());
		assertEquals(FILES + "answer.png", img.getStringExtra("INTENT_IMAGE_URL_TAG"));

		final MediaPlayer[] mp = new MediaPlayer[1];
		// Gives the voice file a 4000 ms duration so the shadow player can prepare it. The create
		// listener keeps the player that the screen builds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "voice.mp3"), new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = p);
		lv.getChildAt(0).findViewById(R.id.play).performClick();
		TestSupport.await(() -> mp[0] != null && mp[0].isPlaying());
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.pause).getVisibility());
		row(lv, 1); // the next answer bound while scrolling
		lv.getChildAt(0).findViewById(R.id.pause).performClick();
		assertFalse(mp[0].isPlaying());
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.play).getVisibility());
		MediaPlayer first = mp[0];
		lv.getChildAt(0).findViewById(R.id.play).performClick();
		// Playing again after a pause reuses the same player rather than creating a new one.
		assertTrue(first == mp[0] && mp[0].isPlaying());

		ck.findViewById(R.id.tv_comment).performClick();
		ActivityComment c = next(ActivityComment.class);
		ListView cl = c.findViewById(R.id.listView);
		TestSupport.await(() -> rows(cl) == 1);
		c.findViewById(R.id.tv_send).performClick();
		// An empty comment is refused with a toast.
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.et_txt)).setText("记下了");
		c.findViewById(R.id.tv_send).performClick();
		// The sent comment shows at once, before the server confirms. The question's comment count
		// on the server then reaches 2.
		assertEquals(2, rows(cl));
		TestSupport.await(() -> TestSupport.post("GetQuestionInfo", "QID=1").contains("\"CQCount\":2"));
		// a network change while the comments show keeps them as they are
		c.sendBroadcast(new Intent("reConnect"));
		// Waits one second of wall time so that any reload has a chance to run.
		long t = System.currentTimeMillis() + 1000;
		TestSupport.await(() -> System.currentTimeMillis() > t);
		assertEquals(2, rows(cl));
		// a comment sent while nothing loads is shown, then taken out again when its post fails
		TestSupport.serverDown();
		ck.findViewById(R.id.tv_comment).performClick();
		ActivityComment c2 = next(ActivityComment.class);
		ListView cl2 = c2.findViewById(R.id.listView);
		((EditText) c2.findViewById(R.id.et_txt)).setText("再记一条");
		c2.findViewById(R.id.tv_send).performClick();
		// The comment shows at once, then is removed when its post fails, and the error toast
		// appears.
		assertEquals(1, rows(cl2));
		TestSupport.await(() -> rows(cl2) == 0);
		assertEquals(str(R.string.error_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myQuestions_rowOpensAnswers() {
		JsonArray qs = AppServer.state.getAsJsonArray("questions");
		// Ten copies plus the existing question make eleven, so the first page holds ten and a
		// pull-up brings the eleventh.
		for (int i = 0; i < 10; i++)
			qs.add(qs.get(0).deepCopy());
		Activity my = fromTab(R.id.rb_personal, R.id.re_question, ActivityMyQuestions.class);
		ListView lv = list(my.getWindow().getDecorView());
		TestSupport.await(() -> rows(lv) == 10);
		assertEquals("如何做好会议记录？", text(lv, 0, R.id.wt));
		// Clicking the row at adapter position 1 opens the answers for that question.
		lv.performItemClick(null, 1, 1);
		CKDAActivity ck = next(CKDAActivity.class);
		TestSupport.await(() -> "如何做好会议记录？".equals(((TextView) ck.findViewById(R.id.wt)).getText().toString()));
		// a pull-up offline, then the reload, shows the first page; a failed pull-up asks for the same page again
		PullToRefreshListView p = my.findViewById(R.id.pullListView);
		TestSupport.failedPull(p, true);
		my.sendBroadcast(new Intent("reConnect"));
		TestSupport.await(() -> rows(lv) == 10);
		TestSupport.failedPull(p, false);
		TestSupport.pullUp(p);
		TestSupport.await(() -> rows(lv) == 11);
	}
}
