/*
 * Base for the app's Robolectric tests. A stub server is started once per JVM, and the app's base
 * URL is pointed at it before each test. Helpers drive screens by typing into views, clicking, and
 * pumping the main looper until a condition or toast appears. Server answers arrive on the main
 * looper, so every wait must idle it. signUp, logIn and newUser chain these helpers into a ready
 * account.
 */
package com.zalnotix.xiangzhuapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.zalnotix.xiangzhuapp.activity.LoginActivity;
import com.zalnotix.xiangzhuapp.activity.RegisterActivity;
import com.zalnotix.xiangzhuapp.utils.UesrContent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app against the server replacement from stubs/, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so all test classes in one JVM share one server and its accounts; port 0 lets the
	 * system pick a free port.
	 */
	protected static StubServer server;
	private static HttpServer errorPages;
	private static final AtomicInteger errorPagesServed = new AtomicInteger();
	private static final AtomicInteger phones = new AtomicInteger();

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			server = StubServer.start(0);
			warmUp();
		}
		// Reset on every test because earlier tests may leave the app pointed at the error-page
		// server or an unreachable port.
		UesrContent.setServer("http://127.0.0.1:" + server.port());
	}

	/** One call ahead of the app's: in a new JVM on a busy machine the server's first answer can outlast Volley's timeout. */
	private static void warmUp() {
		try {
			// Posts the same list request the app makes, so the server's slow first answer is
			// already past.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/Selects/GetList").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write("ActionType=RedAllList".getBytes());
			c.getInputStream().readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Points the app at a server that answers every call with an HTML error page (status 200), not JSON. */
	protected static void serveErrorPage() {
		try {
			if (errorPages == null) {
				errorPages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				// Every path gets the same page with status 200, so the app must cope with a
				// non-JSON body rather than an HTTP error.
				errorPages.createContext("/", x -> {
					byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
					x.sendResponseHeaders(200, page.length);
					x.getResponseBody().write(page);
					x.close();
					errorPagesServed.incrementAndGet();
				});
				errorPages.start();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Reset on each call, so waitForErrorPages counts only pages served from now on; the
		// server itself is reused.
		errorPagesServed.set(0);
		UesrContent.setServer("http://127.0.0.1:" + errorPages.getAddress().getPort());
	}

	/** Waits until the error-page server has answered n calls, then runs the main looper on so the app handles them. */
	protected static void waitForErrorPages(int n) {
		waitFor(n + " error pages", () -> errorPagesServed.get() >= n);
		// Once the count is reached, another 500 ms of looper idling gives the app time to deliver
		// and parse the responses, since nothing visible signals that.
		long end = System.currentTimeMillis() + 500;
		waitFor("the app's handling", () -> System.currentTimeMillis() > end);
	}

	/** Lets the main looper run until the condition holds (server answers arrive on it). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Each wait fails after 15 seconds, naming what it waited for and the latest toast, which
		// usually carries the app's message.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A final idle runs whatever the arriving answer posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Volley's network threads now running: the app has one request queue, so no screen adds any. */
	protected static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views are laid out when it is returned.
		return c.setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling runs the work the click posted; network answers still need a waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs a phone account up through LoginActivity, with the SMS code the server logged. */
	protected static void signUp(String phone, String password, String payPassword, String inviteCode) {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.login_et_username, phone);
		click(a, R.id.login_getcaptcha);
		// The code is read only after the "sent" toast, because the server logs it when the SMS
		// request arrives.
		waitForToast("验证码已发送");
		type(a, R.id.login_et_auth_code, server.smsCode(phone));
		type(a, R.id.login_et_password, password);
		type(a, R.id.login_et_Pay_password, payPassword);
		type(a, R.id.login_et_yaoqiMa, inviteCode);
		click(a, R.id.login_commit);
		waitFor("sign up", a::isFinishing);
	}

	/** Logs in through the login screen; true when the server took the password. */
	protected static boolean logIn(String phone, String password) {
		RegisterActivity a = start(RegisterActivity.class, null);
		type(a, R.id.signin_et_zhanhao, phone);
		type(a, R.id.signin_et_mima, password);
		// Cleared so a toast from an earlier screen cannot be taken for this login's answer. A
		// finishing activity means success; a toast means refusal.
		ShadowToast.reset();
		click(a, R.id.signin_but_commit);
		waitFor("login answer", () -> a.isFinishing() || ShadowToast.getLatestToast() != null);
		return a.isFinishing();
	}

	/** A new account, logged in; returns its phone. Password "123456", pay password "888888". */
	protected static String newUser(String inviteCode) {
		String phone = newPhone();
		signUp(phone, "123456", "888888", inviteCode);
		if (!logIn(phone, "123456")) {
			fail("login of " + phone);
		}
		return phone;
	}

	protected static String newPhone() {
		// Microseconds plus a counter, modulo 10^8, padded to eight digits after "139": 1234567
		// gives "13901234567". The counter keeps two calls within one microsecond apart.
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000);
	}
}
