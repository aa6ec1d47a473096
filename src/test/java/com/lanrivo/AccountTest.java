/*
 * Robolectric tests of login, the registration agreement and password reset against the local
 * AppServer. Small helpers type into fields, click through to the screen a view starts and wait
 * with TestSupport.await for replies that arrive later as toasts or started activities. Each test
 * checks the locally rejected inputs first, then the server's answers. The reset test ends by
 * showing that the old password now fails and the new one logs in.
 */
package com.lanrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.lanrivo.ui.MainActivity;
import com.lanrivo.ui.RegistrationAgreementActivity;
import com.lanrivo.ui.UserCZMMActivity;
import com.lanrivo.ui.UserLoginActivity;
import com.lanrivo.utils.GetUserInfoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void awaitToast(final String text) {
		// Polls until the latest toast matches, because server replies arrive after the click
		// returns and the toast appears only then.
		TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks a view and builds the screen it started. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return TestSupport.next(screen);
	}

	private static UserLoginActivity login(String phone, String pwd) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_pwd, pwd);
		a.findViewById(R.id.complete).performClick();
		return a;
	}

	private static void assertLoggedIn(final UserLoginActivity a) {
		// Waits until a start request exists, then consumes it. The login screen finishing shows
		// that it closed itself after starting MainActivity.
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginStoresUserAndOpensMain() {
		// An empty password is rejected before any request is sent, so the toast can be checked
		// right away without waiting.
		login(TestSupport.USER, "");
		assertEquals("账号或密码不能为空！", ShadowToast.getTextOfLatestToast());
		login(TestSupport.USER, "wrong99");
		awaitToast("用户名或密码错误");
		// A failed login leaves no stored user, so the later check of uLoginName proves that only
		// the correct password stored one.
		assertNull(GetUserInfoObject.getObject(app));
		assertLoggedIn(login(TestSupport.USER, TestSupport.USER_PWD));
		assertEquals(TestSupport.USER, GetUserInfoObject.getObject(app).uLoginName);
	}

	@Test
	public void agreementShowsServerText() {
		// Empty credentials fail the local check, so the login screen stays open and serves only
		// as the starting point for the agreement link.
		final TextView content = open(login("", ""), R.id.tv_xy, RegistrationAgreementActivity.class)
				.findViewById(R.id.tv_content);
		// The expected text is read from the server state, so the test follows whatever agreement
		// text the server holds.
		final String text = AppServer.state.getAsJsonObject("sys").get("IphoneUrl").getAsString();
		TestSupport.await(() -> text.equals(content.getText().toString()));
	}

	@Test
	public void resetPasswordThenLoginTakesNewOne() throws Exception {
		UserCZMMActivity r = open(login("", ""), R.id.tv_froget, UserCZMMActivity.class);
		type(r, R.id.et_phone, "12345");
		r.findViewById(R.id.sendCode).performClick();
		// Five digits fail the phone format check before any request, so the toast is there at
		// once.
		assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_phone, TestSupport.USER);
		r.findViewById(R.id.sendCode).performClick();
		// ends the 60 s countdown thread the screen started
		Field countdownOver = UserCZMMActivity.class.getDeclaredField("countdownOver");
		countdownOver.setAccessible(true);
		countdownOver.set(r, true);
		awaitToast("短信发送成功!");
		// The server keeps the code it sent for each phone. A leading "0" turns it into a wrong
		// code, which causes the 验证码错误 reply below.
		String code = AppServer.smsCodes.get(TestSupport.USER);
		type(r, R.id.et_checkCode, "0" + code);
		type(r, R.id.et_pwd, "ab");
		r.findViewById(R.id.complete).performClick();
		// A two-letter password fails the 6–16 character rule locally, before the code is sent to
		// the server.
		assertEquals("密码格式为6-16数字英文！", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_pwd, "newpwd99");
		r.findViewById(R.id.complete).performClick();
		awaitToast("验证码错误");
		type(r, R.id.et_checkCode, code);
		r.findViewById(R.id.complete).performClick();
		awaitToast("修改成功!");
		assertTrue(r.isFinishing());
		// After the reset, the old password is refused by the server.
		login(TestSupport.USER, TestSupport.USER_PWD);
		awaitToast("用户名或密码错误");
		assertLoggedIn(login(TestSupport.USER, "newpwd99"));
	}
}
