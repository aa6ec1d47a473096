package com.lanrivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatix.utils.SharedPreUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrivo.body.BodyUser;
import com.lanrivo.ui.MainActivity;
import com.lanrivo.utils.UrlManager;
import com.lanrivo.video.TeacherVideoDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Test helpers: the server replacement in-process, waiting on the main looper, a stored login, screens and lists. */
public final class TestSupport {
	/** Seeded logins (stubs/appserver/data.json), company code LR001. */
	public static final String USER = "13800000001", USER_PWD = "abc123";
	public static final String USER2 = "13900000002", USER2_PWD = "pass1234";
	public static final String COMPANY = "LR001";
	private static int port;

	/** Starts the server once per class loader, reloads its seed and points the app's host at it. */
	public static int startServer() {
		try {
			if (port == 0)
				port = AppServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		AppServer.reset();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		System.clearProperty("http.nonProxyHosts");
		return port;
	}

	/** Points the app's host at a closed port, so that every request fails; startServer points it back. */
	public static void serverDown() {
		System.setProperty("http.proxyPort", "1");
	}

	/** Points the app's host back at the server, keeping its data. */
	public static void serverUp() {
		System.setProperty("http.proxyPort", "" + port);
	}

	/** A pull-up while the server is down, or offline with no network; the pull ends, then both are back. */
	public static void failedPull(PullToRefreshListView p, boolean offline) {
		ConnectivityManager cm = (ConnectivityManager) p.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		if (offline)
			shadowOf(cm).setActiveNetworkInfo(null);
		else
			serverDown();
		pullUp(p);
		await(() -> !p.isRefreshing());
		shadowOf(cm).setActiveNetworkInfo(net);
		serverUp();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in through the server and stores the user as UserLoginActivity does. */
	public static void loginAs(Context context, String phone) {
		String pwd = null;
		for (JsonElement u : AppServer.state.getAsJsonArray("users"))
			if (u.getAsJsonObject().get("ULoginName").getAsString().equals(phone))
				pwd = u.getAsJsonObject().get("ULoginPwd").getAsString();
		String reply = post("Login", "ULoginName=" + phone + "&ULoginPwd=" + enc(pwd));
		BodyUser bu = new Gson().fromJson(reply, BodyUser.class);
		if (!"2002".equals(bu.errCode))
			throw new AssertionError("login refused: " + reply);
		SharedPreUtils.setBoolean(context, "isFirst", true);
		SharedPreUtils.setBoolean(context, "isWecome", true);
		SharedPreUtils.setBoolean(context, "isLogin", true);
		SharedPreUtils.setInfo(context, "userInfo", new Gson().toJson(bu.data));
	}

	/** A form POST to an action of the server, as the app sends it; returns the reply text. */
	public static String post(String action, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					UrlManager.BASE_URL + action).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int r; (r = in.read(buf)) > 0;)
				out.write(buf, 0, r);
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Builds the screen started last, checking that it is the expected one. */
	public static <T extends Activity> T next(Class<T> screen) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Opens MainActivity, clicks a tab, then an entry of it; returns the screen that entry starts. */
	public static <T extends Activity> T fromTab(int tab, int entry, Class<T> screen) {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(entry).performClick();
		return next(screen);
	}

	/** A course's detail screen, once its lessons are listed. */
	public static TeacherVideoDetailActivity detail(String cid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TeacherVideoDetailActivity.class)
				.putExtra("STRING", "课程").putExtra("ID", cid);
		return loaded(Robolectric.buildActivity(TeacherVideoDetailActivity.class, i).setup().get());
	}

	public static TeacherVideoDetailActivity loaded(TeacherVideoDetailActivity d) {
		ListView lessons = d.findViewById(R.id.lv_section);
		await(() -> lessons.getAdapter().getCount() > 0);
		return d;
	}

	/** The list of the pull-to-refresh view R.id.pullListView under root. */
	public static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.pullListView)).getRefreshableView();
	}

	/** The data rows of a list, its header and footer not counted. */
	public static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Data row pos (0 = the first after the header) of a list, bound as the list shows it. */
	public static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + pos, null, lv);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(ListView lv, int pos, int id) {
		return text(row(lv, pos), id);
	}

	/** A finger drag from the bottom of the list, scrolled to its end, to its top. */
	public static void pullUp(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int h = p.getHeight() - 1;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h, 0));
		for (int y = h - 10; y > 0; y -= 10)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	/** A visible TextView (or Button) with the text, under a visible view. */
	public static TextView find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
