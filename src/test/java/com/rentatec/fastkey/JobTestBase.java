/*
 * Gives each Robolectric test a freshly created BusinessServer on one fixed port, plus helpers
 * that drive the app's screens. The server address sits in the fastkey.server property, chosen
 * once per JVM and shared by every test class. Tests seed and check data with call, which signs in
 * over HTTP directly. They go through LoginActivity with signIn or openFromMenu, and move between
 * screens with next and returnTo as Android would. Replies are awaited with waitFor, which keeps
 * draining the main looper so handler messages get delivered.
 */
package com.rentatec.fastkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.fastkey.administrator.AdministratorListActivity;
import com.rentatec.fastkey.listdata.KeylistActivity;
import com.rentatec.fastkey.tools.HttpClient;
import com.rentatec.fastkey.tools.NetInterface;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BusinessServer;

/** Starts a fresh server stand-in for each test and drives the app's screens against it. */
public abstract class JobTestBase {
	/**
	 * The one account each test's server is created with; both signIn and call use it.
	 */
	protected static final String PHONE = "13800000000", PASS = "secret";
	protected static final int PORT = port();
	protected BusinessServer server;
	protected Intent lastIntent;

	/**
	 * Finds a free port by opening and closing a socket on port 0, but only when fastkey.server is
	 * not already set.
	 */
	private static int port() {
		System.setProperty("http.keepAlive", "false"); // no pooled connection outlives a test's server
		if (System.getProperty("fastkey.server") == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				System.setProperty("fastkey.server", "http://127.0.0.1:" + s.getLocalPort() + "/f/business/");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return Integer.parseInt(System.getProperty("fastkey.server").replaceAll(".*:(\\d+)/.*", "$1"));
	}

	@Before
	public void startServer() throws Exception {
		// A new server for each test, so seeded data never carries into the next test; sign-in
		// returns this estate name as Estate.
		server = new BusinessServer(PHONE, PASS, "Sunny Estate");
		server.start(PORT);
		// These lists are static fields of the screens, so without this they would keep rows from
		// an earlier test in the same JVM.
		KeylistActivity.keyjsonarray = new JSONArray();
		AdministratorListActivity.AdminList = new JSONArray();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls for up to 10 seconds and fails the test on timeout.
	 */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling before each check runs posted handler messages and UI updates, which is how
			// network replies reach the screens.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** A request sent straight to the stand-in, signed as the app signs it; seeds data. */
	protected static JSONObject call(int code, String... kv) throws Exception {
		// A UID of 0 is taken to mean nobody is signed in. The first call then signs in directly,
		// sending the MD5 of the password as captcha, and stores the UID and password the same way
		// LoginActivity does.
		if (SysApp.getMe().getUserInfo().UID == 0) {
			Map<String, String> login = new HashMap<>();
			login.put("code", "182");
			login.put("phone", PHONE);
			login.put("captcha", com.rentatec.fastkey.tools.Encrypt.getMD5(PASS));
			SysApp.getMe().getUserInfo().setInfo(new JSONObject(HttpClient.postFromHttpClient(NetInterface.ServerUrl, login)));
			SysApp.getMe().getUserInfo().PassWord = PASS;
		}
		Map<String, String> para = new HashMap<>();
		// Every request carries code and estate_account_id. The pairs follow, so a pair can
		// override them; an odd number of arguments throws ArrayIndexOutOfBoundsException.
		para.put("code", String.valueOf(code));
		para.put("estate_account_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
		for (int i = 0; i < kv.length; i += 2)
			para.put(kv[i], kv[i + 1]);
		// vkey is computed over the map as it stands, so it is added after every other entry.
		para.put("vkey", NetInterface.getPostVerify(para));
		return new JSONObject(HttpClient.postFromHttpClient(NetInterface.ServerUrl, para));
	}

	protected LoginActivity signIn() {
		// setup takes the screen through create, start, resume and visible, so its views can be
		// found and clicked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.login_phone, PHONE);
		text(login, R.id.login_password, PASS);
		click(login, R.id.login_bt);
		// The menu shows only after sign-in and both list replies, so once this returns SysApp is
		// filled.
		waitFor(() -> login.findViewById(R.id.login_menu).getVisibility() == View.VISIBLE);
		return login;
	}

	/** Signs in and opens the screen that a menu item starts. */
	protected <T extends Activity> T openFromMenu(int menu, Class<T> cls) {
		LoginActivity login = signIn();
		click(login, menu);
		return next(login, cls);
	}

	/** Opens the screen that the given one started last, as Android would. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// Removes the newest recorded start and checks its target class. It then builds that
		// screen from the same intent, so its extras arrive. lastIntent is kept for returnTo.
		lastIntent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), lastIntent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, lastIntent).setup().get();
	}

	/** Hands a finished child screen's result back to the screen that started it. */
	protected static void returnTo(Activity parent, Intent request, Activity child) {
		// The child must already have called finish. Its result code and data are delivered to the
		// parent's onActivityResult, as Android would deliver them.
		assertEquals(true, child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types a new name into the rename popup that is showing and submits it. */
	protected static void renameInPopup(String name) {
		// Uses the newest popup window Robolectric recorded, so call it right after the popup
		// opens.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.namestr)).setText(name);
		popup.findViewById(R.id.Submitbutton).performClick();
	}

	/** Taps a row of the screen's list, as its adapter draws it. */
	protected static void clickRow(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// Builds a fresh row view from the adapter instead of the one on screen, so the click runs
		// whatever listener getView sets.
		list.getAdapter().getView(position, null, list).performClick();
	}

	/**
	 * Footer rows, such as a loading row, are left out of the count.
	 */
	protected static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		return list.getCount() - list.getFooterViewsCount(); // the count the list was last told of
	}

	protected static void waitForToast(String text) {
		// Checks only the newest toast, so an earlier toast with the same text also passes.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
