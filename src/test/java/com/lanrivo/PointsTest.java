/*
 * Exercises the points pages inside the points tab, the balance log and the exchange history
 * against the in-memory server state in AppServer.state. seed appends rows to a table and row
 * finds one back, so a test can set up data and then check what a request changed. jfPage builds
 * the main activity once per test, opens the points tab and returns a child page by type. Clearing
 * main forces a fresh activity that loads the new data. Waits either poll for row counts or
 * advance the looper clock so that animated counters settle.
 */
package com.lanrivo;

import static com.lanrivo.TestSupport.find;
import static com.lanrivo.TestSupport.fromTab;
import static com.lanrivo.TestSupport.list;
import static com.lanrivo.TestSupport.pullUp;
import static com.lanrivo.TestSupport.rows;
import static com.lanrivo.TestSupport.str;
import static com.lanrivo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrivo.jf.FrgJF;
import com.lanrivo.jf.FrgJFDetail;
import com.lanrivo.jf.FrgJFExchange;
import com.lanrivo.mine.ActivityBlanceDetails;
import com.lanrivo.mine.ActivityExchangeHistory;
import com.lanrivo.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	/**
	 * Cached by jfPage. Null means the next jfPage call builds a new main activity.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.USER);
	}

	@Test
	public void detailCountsUpBalanceAndPagesLog() {
		JsonArray log = AppServer.state.getAsJsonArray("jfLog");
		// The log is swapped for an empty one so the detail page shows the empty message. It is
		// put back before a fresh activity is built.
		AppServer.state.add("jfLog", new JsonArray());
		View none = jfPage(FrgJFDetail.class).getView();
		TestSupport.await(() -> find(list(none).getEmptyView(), str(R.string.empty_message)) != null);
		AppServer.state.add("jfLog", log);
		main = null;
		// Eight more log rows plus the existing ones make twelve, so the first page shows ten and
		// one pull-up adds the last two.
		seed("jfLog", 8, "UserInfo_UID", "1", "JSum", "+1", "JRem", "任务");
		Fragment detail = jfPage(FrgJFDetail.class);
		awaitText((TextView) detail.getView().findViewById(R.id.tv_score), "120");
		PullToRefreshListView p = detail.getView().findViewById(R.id.pullListView);
		awaitRows(p, 10);
		// a failed pull-up asks for the same page again
		TestSupport.failedPull(p, false);
		pullUp(p);
		awaitRows(p, 12);
		// Row positions count the list header, so position 12 is the twelfth row.
		assertEquals("+100", rowText(p, 12, R.id.tv_qd_add));
		// a resume, and a reload after a pull-up offline, show the log from its first page
		main.pause().resume();
		awaitRows(p, 10);
		TestSupport.failedPull(p, true);
		main.get().sendBroadcast(new Intent("reConnect"));
		awaitRows(p, 10);
	}

	@Test
	public void exchangeLowersStockAndPointsAndRefreshesDetail() {
		seed("jfLog", 8, "UserInfo_UID", "1", "JSum", "+1", "JRem", "任务");
		// Eight extra products fill the exchange list's first page of ten.
		seed("products", 8, "PID", "9", "PName", "杯垫", "Repertory", "1", "ExchangeIntegral", "1");
		Fragment detail = jfPage(FrgJFDetail.class), exchange = jfPage(FrgJFExchange.class);
		awaitText((TextView) detail.getView().findViewById(R.id.tv_score), "120");
		PullToRefreshListView log = detail.getView().findViewById(R.id.pullListView);
		awaitRows(log, 10);
		pullUp(log);
		awaitRows(log, 12);
		PullToRefreshListView p = exchange.getView().findViewById(R.id.pullListView);
		awaitRows(p, 10);
		// The exchange page's buffer field holds the balance its dialog shows. Waiting until it is
		// set ensures the dialog has a balance to display.
		TestSupport.await(() -> field(exchange, "buffer") != null);
		// An empty quantity is refused with a toast.
		assertEquals("当前积分: 120", exchange(p, 1, "").getText().toString());
		assertEquals("兑换数量不能为空!", ShadowToast.getTextOfLatestToast());
		// Two of the first product cost 100 points: the balance goes from 120 to 20, the stock on
		// the server and in the row drops to 8, and the detail page reloads its first page with
		// the exchange as the newest row.
		exchange(p, 1, "2");
		TestSupport.await(() -> "兑换成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, row("products", "PID", "1").get("Repertory").getAsInt());
		assertEquals(20, row("users", "UID", "1").get("JF").getAsInt());
		assertEquals("库存数量: 8", rowText(p, 1, R.id.tv_count));
		awaitText((TextView) detail.getView().findViewById(R.id.tv_score), "20");
		awaitRows(log, 10);
		assertEquals("兑换笔记本×2", rowText(log, 1, R.id.tv_qd));
		TestSupport.await(() -> "20".equals(String.valueOf(field(exchange, "buffer"))));
		// With 20 points left, the second product, which needs 100, is refused and its stock stays
		// at 2. The third product then fails on stock, and the server balance stays at 20.
		assertEquals("当前积分: 20", exchange(p, 2, "1").getText().toString());
		TestSupport.await(() -> "积分不足，需要100积分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("库存数量: 2", rowText(p, 2, R.id.tv_count));
		exchange(p, 3, "1");
		TestSupport.await(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, row("users", "UID", "1").get("JF").getAsInt());
		// a failed pull-up ends the pull
		TestSupport.failedPull(p, false);
	}

	@Test
	public void balanceShowsXueBiAndPagesLog() {
		// Nine more money-log rows make eleven: ten on the first page and one from a pull-up.
		seed("moneyLog", 9, "UID", "1", "MSum", "+1", "MRem", "充值");
		ActivityBlanceDetails a = fromTab(R.id.rb_personal, R.id.re_balance, ActivityBlanceDetails.class);
		awaitText((TextView) a.findViewById(R.id.tv_num), "50");
		PullToRefreshListView p = a.findViewById(R.id.pullListView);
		awaitRows(p, 10);
		// a reload after a pull-up offline starts from the first page; a failed pull-up asks for
		// the same page again; a failed first page shows the no-network view
		TestSupport.failedPull(p, true);
		a.sendBroadcast(new Intent("reConnect"));
		awaitRows(p, 10);
		TestSupport.failedPull(p, false);
		pullUp(p);
		awaitRows(p, 11);
		assertEquals("+55", rowText(p, 11, R.id.tv_qd_add));
		// With the server down, a freshly built balance screen cannot load its first page, so its
		// empty view shows the error message.
		TestSupport.serverDown();
		ListView lv = list(Robolectric.buildActivity(ActivityBlanceDetails.class).setup().get().getWindow().getDecorView());
		TestSupport.await(() -> find(lv.getEmptyView(), str(R.string.error_message)) != null);
	}

	@Test
	public void exchangeHistoryListsUsersExchanges() {
		// Nine seeded exchanges of product 1 plus one posted exchange of product 2 make ten rows.
		// The posted one is newest, so it appears as row 1.
		seed("exchanges", 9, "UID", "1", "PID", "1", "PCount", "1");
		TestSupport.post("SetPresentToUser", "UID=1&PID=2&PCount=1&Comment=");
		ActivityExchangeHistory a = fromTab(R.id.rb_personal, R.id.re_exchange_history, ActivityExchangeHistory.class);
		PullToRefreshListView p = a.findViewById(R.id.pullListView);
		awaitRows(p, 10);
		assertEquals("保温杯", rowText(p, 1, R.id.tv_qd));
		assertEquals("数量: 1", rowText(p, 1, R.id.tv_qd_add));
		String time = row("exchanges", "PID", "2").get("CrTime").getAsString();
		// The row shows the server's creation time with T replaced by a space and cut to its first
		// 19 characters.
		assertEquals(time.replace("T", " ").substring(0, 19), rowText(p, 1, R.id.tv_qd_time));
		assertEquals("笔记本", rowText(p, 2, R.id.tv_qd));
		// a reload after a pull-up offline starts from the first page
		TestSupport.failedPull(p, true);
		a.sendBroadcast(new Intent("reConnect"));
		awaitRows(p, 10);
	}

	private Fragment jfPage(Class<? extends Fragment> page) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup();
			main.get().findViewById(R.id.rb_jf).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The points tab fragment is looked up by its class name, which serves as its tag.
		Fragment jf = main.get().getSupportFragmentManager().findFragmentByTag(FrgJF.class.getName());
		for (Fragment f : jf.getChildFragmentManager().getFragments())
			if (page.isInstance(f))
				return f;
		throw new AssertionError(page + " not shown");
	}

	/** Taps a product row, fills the quantity and confirms; returns the dialog's balance line. */
	private static TextView exchange(PullToRefreshListView p, int position, String num) {
		// Item positions include the list header, so position 1 is the first product.
		p.getRefreshableView().performItemClick(null, position, position);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's form holds the balance line at child 0 and the quantity field at child 1.
		LinearLayout form = (LinearLayout) shadowOf(d).getView();
		((EditText) form.getChildAt(1)).setText(num);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work, so toasts and requests start before this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return (TextView) form.getChildAt(0);
	}

	private static void awaitRows(PullToRefreshListView p, int rows) {
		TestSupport.await(() -> rows(p.getRefreshableView()) == rows);
	}

	/** Waits for a text; the clock runs so that RunningTextView's count-up ends. */
	private static void awaitText(TextView v, String text) {
		TestSupport.await(() -> {
			// Each poll advances the main looper by 200 ms so that the count-up animation can
			// finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return text.equals(v.getText().toString());
		});
	}

	private static String rowText(PullToRefreshListView p, int position, int id) {
		ListView lv = p.getRefreshableView();
		// Binds a fresh row view through the adapter, so rows that are off screen can be read too.
		return text(lv.getAdapter().getView(position, null, lv), id);
	}

	private static void seed(String table, int rows, String... keyValues) {
		for (int i = 0; i < rows; i++) {
			JsonObject o = new JsonObject();
			for (int k = 0; k < keyValues.length; k += 2)
				o.addProperty(keyValues[k], keyValues[k + 1]);
			// Each row's creation time differs by its index. With at most nine rows, the
			// single-digit suffix keeps the times distinct and ordered.
			o.addProperty("CrTime", "2024-04-0" + (i + 1) + "T08:00:00.000");
			AppServer.state.getAsJsonArray(table).add(o);
		}
	}

	private static JsonObject row(String table, String key, String value) {
		for (JsonElement e : AppServer.state.getAsJsonArray(table))
			if (e.getAsJsonObject().get(key).getAsString().equals(value))
				return e.getAsJsonObject();
		throw new AssertionError(value);
	}

	private static Object field(Object o, String name) {
		try {
			// Reads a private field by reflection. Any reflection failure fails the test.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
