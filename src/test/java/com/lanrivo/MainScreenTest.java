/*
 * Drives the main screen's tabs, the personal page's entries, the update prompt and the list state
 * views against the server, with a user logged in before each test. The helpers click a tab and
 * return the single visible fragment, click a personal-page entry and return the intent it
 * started, and set the shadow connectivity state. Tests that depend on the network call net before
 * building activities, because screens read connectivity when they load. stateView relies on the
 * list's empty view being the loading, empty or no-network view.
 */
package com.lanrivo;

import static com.lanrivo.TestSupport.find;
import static com.lanrivo.TestSupport.list;
import static com.lanrivo.TestSupport.rows;
import static com.lanrivo.TestSupport.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatix.utils.CrashHandler;
import com.google.gson.JsonArray;
import com.lanrivo.base.MyApplication;
import com.lanrivo.company.FrgCompany;
import com.lanrivo.jf.FrgJF;
import com.lanrivo.jf.FrgJFDetail;
import com.lanrivo.mine.ActivityBlanceDetails;
import com.lanrivo.mine.ActivityExamHistory;
import com.lanrivo.mine.ActivityExchangeHistory;
import com.lanrivo.mine.ActivityMyDownload;
import com.lanrivo.mine.ActivityMyQuestions;
import com.lanrivo.mine.FrgMine;
import com.lanrivo.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import appserver.AppServer;
import lanrivo.recommend.Recommend;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.USER);
	}

	@Test
	public void tabsKeepOneInstanceEachAndBackFinishesAll() {
		// The application's setup must already have made the upload manager and push id, and
		// installed CrashHandler as the default handler, before any screen opens.
		MyApplication app = MyApplication.getInstance();
		assertNotNull(app.uploadManager);
		assertNotNull(app.jpushId);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment recommend = shown(main, Recommend.class);
		Fragment company = tab(main, R.id.rb_company, FrgCompany.class);
		tab(main, R.id.rb_jf, FrgJF.class);
		Fragment mine = tab(main, R.id.rb_personal, FrgMine.class);
		// Clicking a tab again returns the very same fragment, so tabs are hidden and shown rather
		// than recreated.
		assertSame(company, tab(main, R.id.rb_company, FrgCompany.class));
		assertSame(recommend, tab(main, R.id.rb_recommend, Recommend.class));
		assertSame(mine, tab(main, R.id.rb_personal, FrgMine.class));
		Activity other = Robolectric.buildActivity(ActivityMyQuestions.class, open(main, mine, R.id.re_question))
				.setup().get();
		// Back on the main screen returns true and finishes every open activity, including the
		// question list opened from it, not only the main screen.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void updateAsksOnlyForNewerVersionThenInstallsDownload() throws Exception {
		// Wi-Fi is up, so the version check runs. The first activity matches the server's version,
		// and waiting for its loaded ViewPager lets that startup's requests finish before the test
		// asserts that no dialog appeared.
		net(ConnectivityManager.TYPE_WIFI, true);
		MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> ((ViewPager) same.findViewById(R.id.viewPager)).getAdapter() != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Raising the server's Android version makes the next main screen prompt. Confirming
		// downloads the package and hands it to an installer intent.
		AppServer.state.getAsJsonObject("sys").addProperty("AndroidVersions", "1.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda keep the intent it polled, because a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		TestSupport.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		// The file the install intent points at must match the server's apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/appserver/files/app.apk").toPath()),
				Files.readAllBytes(new File(started[0].getData().getPath()).toPath()));
	}

	@Test
	public void mineShowsUserAndOpensEachEntry() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment mine = tab(main, R.id.rb_personal, FrgMine.class);
		assertEquals("张三", ((TextView) mine.getView().findViewById(R.id.tv_name)).getText().toString());
		// Entries and screens are paired by index, so each entry must open the screen at the same
		// position.
		int[] entries = { R.id.re_balance, R.id.re_exam_history, R.id.re_exchange_history, R.id.re_download,
				R.id.re_question };
		Class<?>[] screens = { ActivityBlanceDetails.class, ActivityExamHistory.class, ActivityExchangeHistory.class,
				ActivityMyDownload.class, ActivityMyQuestions.class };
		for (int i = 0; i < entries.length; i++)
			assertEquals(screens[i].getName(), open(main, mine, entries[i]).getComponent().getClassName());
	}

	@Test
	public void listShowsLoadingThenEmpty() {
		// An empty questions table makes the loaded list empty.
		AppServer.state.add("questions", new JsonArray());
		// Only create has run, so the request has not returned yet and the state view still shows
		// the loading message.
		ActivityController<ActivityMyQuestions> c = Robolectric.buildActivity(ActivityMyQuestions.class).create();
		View root = c.get().getWindow().getDecorView();
		assertNotNull(find(stateView(root), str(R.string.loading_message)));
		c.start().resume().visible();
		TestSupport.await(() -> find(stateView(root), str(R.string.empty_message)) != null);
	}

	@Test
	public void noNetworkOpensSettingsAndReconnectReloads() {
		// Mobile data is down before any screen loads, so both lists start on the no-network view.
		net(ConnectivityManager.TYPE_MOBILE, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment jf = tab(main, R.id.rb_jf, FrgJF.class);
		View detail = null;
		// The points tab holds its pages as child fragments, and the detail page is found among
		// them by type.
		for (Fragment f : jf.getChildFragmentManager().getFragments())
			if (f instanceof FrgJFDetail)
				detail = f.getView();
		View state = stateView(detail);
		assertNotNull(find(state, str(R.string.error_message)));
		// The no-network view's button opens the system wireless settings.
		find(state, "设置网络").performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		View questions = Robolectric.buildActivity(ActivityMyQuestions.class).setup().get().getWindow().getDecorView();
		assertNotNull(find(stateView(questions), str(R.string.error_message)));
		// Bringing the network up and sending the connectivity broadcast reloads both lists: four
		// rows in the points detail and one in the question list.
		net(ConnectivityManager.TYPE_MOBILE, true);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ListView lv = list(detail), q = list(questions);
		TestSupport.await(() -> rows(lv) == 4);
		TestSupport.await(() -> rows(q) == 1);
		// a fragment whose view is destroyed and made again keeps one reConnect receiver
		long receivers = reConnectReceivers();
		main.getSupportFragmentManager().beginTransaction().detach(jf).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(jf).commitNow();
		assertEquals(receivers, reConnectReceivers());
	}

	/**
	 * Counts the receivers on the application that are registered for the reConnect action.
	 */
	private static long reConnectReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("reConnect")).count();
	}

	private static Fragment tab(MainActivity main, int button, Class<?> type) {
		main.findViewById(button).performClick();
		// Idling the main looper lets the fragment transaction started by the click finish before
		// the visible fragment is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shown(main, type);
	}

	/** The one fragment of the container that is not hidden, of the given type. */
	private static Fragment shown(MainActivity main, Class<?> type) {
		// Fails if more than one fragment is visible. A null result also fails the type check
		// below.
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (!f.isHidden()) {
				assertNull(shown);
				shown = f;
			}
		assertTrue(type.isInstance(shown));
		return shown;
	}

	private static Intent open(Activity main, Fragment mine, int entry) {
		mine.getView().findViewById(entry).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Sets the state for one network type. When the network is down, the active network is
	 * cleared, which is how screens see that there is no connection.
	 */
	private static void net(int type, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(type, info);
		shadowOf(cm).setActiveNetworkInfo(up ? info : null);
	}

	/** The loading / empty / no-network view that EmptyLayout set over the screen's list. */
	private static View stateView(View root) {
		return list(root).getEmptyView();
	}
}
