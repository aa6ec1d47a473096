/*
 * Robolectric tests of courses: the recommend tab's type pages and paging, course detail and
 * lesson playback, the lock on unpaid courses, notes, and the company course types. tabs reads
 * titles from the tab strip, page reaches a pager page's list through the adapter's fragment, and
 * click offsets positions by the list's headers. Tests change AppServer.state directly to add
 * pages of data or to change what the next reply holds.
 */
package com.lanrivo;

import static com.lanrivo.TestSupport.detail;
import static com.lanrivo.TestSupport.find;
import static com.lanrivo.TestSupport.loaded;
import static com.lanrivo.TestSupport.next;
import static com.lanrivo.TestSupport.pullUp;
import static com.lanrivo.TestSupport.row;
import static com.lanrivo.TestSupport.rows;
import static com.lanrivo.TestSupport.str;
import static com.lanrivo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvatix.utils.SharedPreUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrivo.company.ActivityVideo;
import com.lanrivo.download.VideoActivity;
import com.lanrivo.ui.MainActivity;
import com.lanrivo.video.TeacherVideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loginAs(app, TestSupport.USER);
	}

	private static List<String> tabs(Activity a) {
		// The tab layout's first child is the strip, which holds one TextView per tab in page
		// order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.fragment_images_tab_smart)).getChildAt(0);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++)
			l.add(((TextView) strip.getChildAt(i)).getText().toString());
		return l;
	}

	/** The list of page i of the screen's course-type pager. */
	private static PullToRefreshListView page(Activity a, int i) {
		ViewPager vp = a.findViewById(R.id.viewPager);
		// getItem returns the fragment the pager already holds, so this is the live page's list.
		// Page 1 exists because the pager keeps neighbouring pages created.
		return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView().findViewById(R.id.pullListView);
	}

	private static void click(ListView lv, int pos) {
		// Adding the header count makes pos 0 the first data row, whatever headers the list
		// carries.
		lv.performItemClick(row(lv, pos), lv.getHeaderViewsCount() + pos, 0);
	}

	private static void addCourses(int n) {
		// Each copy of the first course gets CID 100+i and title 课程i, so all of them belong to the
		// first course's type.
		for (int i = 0; i < n; i++) {
			JsonObject c = AppServer.state.getAsJsonArray("courses").get(0).getAsJsonObject().deepCopy();
			c.addProperty("CID", 100 + i);
			c.addProperty("CTitle", "课程" + i);
			AppServer.state.getAsJsonArray("courses").add(c);
		}
	}

	@Test
	public void recommendListsCoursesPerTypeAndPagesOnPullUp() {
		addCourses(10);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two tabs, because the server holds two public course types.
		TestSupport.await(() -> tabs(main).size() == 2);
		assertEquals(Arrays.asList("职场技能", "管理课程"), tabs(main));
		PullToRefreshListView p0 = page(main, 0), p1 = page(main, 1);
		ListView lv = p0.getRefreshableView();
		// The first type now has 2 original courses plus 10 copies, which is 12. Its first page
		// shows 10, while the second type has a single course.
		TestSupport.await(() -> rows(lv) == 10 && rows(p1.getRefreshableView()) == 1);
		assertEquals("高效沟通技巧", text(lv, 0, R.id.item_header_rank_title));
		assertEquals("免费", text(lv, 0, R.id.item_header_rank_type));
		assertEquals("2课时", text(lv, 0, R.id.item_header_rank_clock));
		assertEquals("￥9.9", text(lv, 1, R.id.item_header_rank_type));
		assertEquals("团队管理入门", text(p1.getRefreshableView(), 0, R.id.item_header_rank_title));
		assertEquals("1课时", text(p1.getRefreshableView(), 0, R.id.item_header_rank_clock));
		// Both pull directions stay on while another page may follow.
		assertEquals(PullToRefreshBase.Mode.BOTH, p0.getMode());
		TestSupport.failedPull(p0, false);
		pullUp(p0);
		TestSupport.await(() -> rows(lv) == 12);
		// The copies come after the two original courses, so the last of the 12 rows is 课程9. With
		// everything loaded, the list allows only pull-to-refresh from the start.
		assertEquals("课程9", text(lv, 11, R.id.item_header_rank_title));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, p0.getMode());
	}

	@Test
	public void courseRowShowsDetailAndLessonPlays() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> tabs(main).size() == 2 && rows(page(main, 0).getRefreshableView()) == 2);
		click(page(main, 0).getRefreshableView(), 0);
		TeacherVideoDetailActivity d = loaded(next(TeacherVideoDetailActivity.class));
		assertEquals("高效沟通技巧", ((TextView) d.findViewById(R.id.tv_course_title)).getText().toString());
		assertEquals("讲师：王老师", ((TextView) d.findViewById(R.id.tv_teacher)).getText().toString());
		assertEquals("掌握倾听、表达与反馈的方法。", ((TextView) d.findViewById(R.id.tv_intro)).getText().toString());
		assertEquals("免费", ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
		ListView lessons = d.findViewById(R.id.lv_section);
		assertEquals(2, lessons.getAdapter().getCount());
		assertEquals("第二课 清楚表达", text(lessons, 1, R.id.tv_section_name));
		click(lessons, 0);
		VideoActivity v = next(VideoActivity.class);
		assertEquals("第一课 学会倾听", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
		VideoView vv = v.findViewById(R.id.video_detail);
		String url = shadowOf(vv).getVideoURIString();
		assertTrue(url.endsWith("/files/lesson.mp4"));
		// Registers a duration of 125000 ms for the URL so the shadow player can prepare. 125 s
		// appears as 2:05 in the total-time view.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(125000, 0));
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(url);
			mp.prepare();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Calls the VideoView's prepared listener directly with the prepared player, as the view
		// would when playback is ready.
		shadowOf(vv).getOnPreparedListener().onPrepared(mp);
		assertEquals("2:05", ((TextView) v.findViewById(R.id.tv_totalTime)).getText().toString());
		// On an error, the screen stops the video and finishes. The player passed to the listener
		// is left unreleased, since its state is not END.
		shadowOf(vv).getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(v.isFinishing());
		assertEquals(ShadowVideoView.STOP, shadowOf(vv).getCurrentVideoState());
		assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void unpaidTollCourseStaysLocked() {
		TeacherVideoDetailActivity d = detail("3");
		assertEquals("￥19.9", ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
		click((ListView) d.findViewById(R.id.lv_section), 0);
		assertEquals("此课程为收费课程，请购买后观看", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Adding course 3 to the first user's Paid list lets a fresh detail screen open the
		// lesson.
		AppServer.state.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("Paid").add(3);
		click((ListView) detail("3").findViewById(R.id.lv_section), 0);
		next(VideoActivity.class);
	}

	private static String notes() {
		return AppServer.state.get("notes").toString();
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void notesListAddDeleteAndRefuseEmpty() {
		// Course 4 has no notes, so the notes list shows the empty message.
		TeacherVideoDetailActivity none = detail("4");
		none.findViewById(R.id.tv_tab_note).performClick();
		ListView empty = ((PullToRefreshListView) none.findViewById(R.id.note_lv)).getRefreshableView();
		TestSupport.await(() -> find(empty.getEmptyView(), str(R.string.empty_message)) != null);
		TeacherVideoDetailActivity d = detail("1");
		d.findViewById(R.id.tv_tab_note).performClick();
		ListView lv = ((PullToRefreshListView) d.findViewById(R.id.note_lv)).getRefreshableView();
		TestSupport.await(() -> rows(lv) == 1);
		assertEquals("先听完再回应。", text(lv, 0, R.id.item_note_lv_content));
		TextView et = d.findViewById(R.id.et_content);
		// Empty content is refused before any request, and no row is added.
		d.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写笔记内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(lv));
		et.setText("记下要点");
		d.findViewById(R.id.btn_send).performClick();
		// The note is added at the end of the list at once, before the server confirms it.
		assertEquals("记下要点", text(lv, 1, R.id.item_note_lv_content));
		TestSupport.await(() -> notes().contains("记下要点"));
		// the list reloads newest first, so the posted note has its server id and deletes there
		TestSupport.await(() -> rows(lv) == 2 && text(lv, 0, R.id.item_note_lv_content).equals("记下要点"));
		// Deleting removes the row at once, then removes the note on the server.
		row(lv, 0).findViewById(R.id.item_note_tv_delete).performClick();
		assertEquals(1, rows(lv));
		TestSupport.await(() -> !notes().contains("记下要点"));
		row(lv, 0).findViewById(R.id.item_note_tv_delete).performClick();
		assertEquals(0, rows(lv));
		TestSupport.await(() -> !notes().contains("先听完再回应。"));
		// Eleven copies of the first stored note, owned by user 1 with distinct CID values, fill
		// course 1's list. It shows 10 of them, and a pull-up brings the eleventh.
		for (int i = 0; i < 11; i++) {
			JsonObject n = AppServer.state.getAsJsonArray("notes").get(0).getAsJsonObject().deepCopy();
			n.addProperty("CID", 100 + i);
			n.addProperty("UserInfo_UID", 1);
			AppServer.state.getAsJsonArray("notes").add(n);
		}
		TeacherVideoDetailActivity many = detail("1");
		many.findViewById(R.id.tv_tab_note).performClick();
		PullToRefreshListView p = many.findViewById(R.id.note_lv);
		TestSupport.await(() -> rows(p.getRefreshableView()) == 10);
		pullUp(p); // the taller screen (h800dp) leaves the notes list room for the pull
		TestSupport.await(() -> rows(p.getRefreshableView()) == 11);
		assertFalse(p.isRefreshing());
	}

	@Test
	public void companyCourseTypesAreCachedAndRowsOpenDetail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_company).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.re_vedio).performClick();
		// Peeked rather than consumed, so the same intent can build a second ActivityVideo later.
		Intent open = shadowOf(app).peekNextStartedActivity();
		ActivityVideo a = next(ActivityVideo.class);
		TestSupport.await(() -> tabs(a).size() == 2);
		assertEquals(Arrays.asList("企业文化", "产品培训"), tabs(a));
		ListView lv = page(a, 0).getRefreshableView();
		TestSupport.await(() -> rows(lv) == 1);
		assertEquals("公司发展历程", text(lv, 0, R.id.item_header_rank_title));
		click(lv, 0);
		Intent i = shadowOf(app).peekNextStartedActivity();
		// Company course rows pass isCompany true to the detail screen.
		assertTrue(i.getBooleanExtra("isCompany", false));
		assertEquals("公司发展历程", ((TextView) loaded(next(TeacherVideoDetailActivity.class)).findViewById(R.id.tv_course_title)).getText().toString());
		// Renames a company type on the server. The second screen still shows the cached names,
		// while the new reply is saved under vedioJsonCompany.
		AppServer.state.getAsJsonArray("courseTypes").get(3).getAsJsonObject().addProperty("CTName", "新产品");
		ActivityVideo again = Robolectric.buildActivity(ActivityVideo.class, open).setup().get();
		TestSupport.await(() -> SharedPreUtils.getInfo(app, "vedioJsonCompany").contains("新产品"));
		assertEquals(Arrays.asList("企业文化", "产品培训"), tabs(again));
	}
}
