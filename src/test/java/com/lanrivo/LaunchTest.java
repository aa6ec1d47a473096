/*
 * Checks, under Robolectric, which screen the splash activity opens from the stored state, and
 * that the welcome screen leads on to login. Each test first starts the server through
 * TestSupport. launch builds the splash activity, reads the next intent the application started
 * and checks that intent's target class. The routing test changes stored state between launches in
 * one application, so the order of its steps matters.
 */
package com.lanrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;

import com.cyvatix.utils.SharedPreUtils;
import com.lanrivo.base.MyApplication;
import com.lanrivo.ui.MainActivity;
import com.lanrivo.ui.SpalshActivity;
import com.lanrivo.ui.UserLoginActivity;
import com.lanrivo.ui.WecomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanrivo.recommend.Recommend;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Shared by every launch in a test, so state stored by one step is seen by the next launch.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Launches as Android does and returns the screen the launcher opened. */
	private Intent launch(Class<?> expected) {
		assertTrue(app instanceof MyApplication);
		Robolectric.buildActivity(SpalshActivity.class).setup();
		// Started intents queue on the application shadow, and reading one removes it, so each
		// launch sees only its own intent.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void launchRoutesByStoredState() {
		// With nothing stored, the splash goes to welcome. Setting isFirst then sends it to login,
		// and a stored login sends it to the main screen.
		launch(WecomeActivity.class);
		SharedPreUtils.setBoolean(app, "isFirst", true);
		launch(UserLoginActivity.class);
		TestSupport.loginAs(app, TestSupport.USER);
		// The intent the splash started is passed to MainActivity, so the activity opens as it
		// would from that launch.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(MainActivity.class)).setup().get();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_recommend)).isChecked());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof Recommend);
	}

	@Test
	public void welcomeLeadsToLogin() {
		WecomeActivity w = Robolectric.buildActivity(WecomeActivity.class, launch(WecomeActivity.class)).setup().get();
		w.findViewById(R.id.btn_start).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}
}
