package com.lanrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivo.ui.SpalshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (Robolectric) against a running server, as a new install would:
 * MyApplication, then the launcher SpalshActivity, following the screens it opens; prints each
 * screen and its visible texts. Not part of the test run: the README's start command runs it with
 * -Dserver=host:port (default 127.0.0.1:8080).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String server = System.getProperty("server", "127.0.0.1:8080");
		System.setProperty("http.proxyHost", server.substring(0, server.lastIndexOf(':')));
		System.setProperty("http.proxyPort", server.substring(server.lastIndexOf(':') + 1));
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName() + ", server " + server);
		Activity activity = Robolectric.buildActivity(SpalshActivity.class).setup().get();
		for (int step = 0; step < 4; step++) {
			settle();
			print(activity);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null)
				break;
			System.out.println("  -> starts " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	/** Lets the screen's requests come back (callbacks run on the main looper). */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private static void print(Activity activity) {
		System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
		walk(activity.getWindow().getDecorView());
	}

	private static void walk(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				walk(((ViewGroup) view).getChildAt(i));
	}
}
