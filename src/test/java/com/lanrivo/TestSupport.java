package com.lanrivo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyvatix.utils.SharedPreUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lanrivo.body.BodyUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Test helpers: the server replacement in-process, waiting on the main looper, a stored login. */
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
					"http://www.appserver.example/WebServer/WebServerApi.ashx/" + action).openConnection();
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

	private static String enc(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
