/*
 * Checks sign-in end to end against the local server. A good sign-in must fill SysApp and let the
 * menu open all three screens. A rejected one must show the server's error and keep the menu
 * hidden. The verification-code request must answer only for the registered phone.
 */
package com.rentatec.fastkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.rentatec.fastkey.administrator.AdministratorListActivity;
import com.rentatec.fastkey.listdata.KeylistActivity;
import com.rentatec.fastkey.manage.AdddoorActivity;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1, the start, and job 15, the verification code. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends JobTestBase {
	@Test
	public void signInLoadsUserAndListsAndOpensTheThreeAreas() throws Exception {
		// Seeds a building, a gate lock and a door lock in that building, keeping the build_id the
		// reply gives.
		int build = call(245, "build_name", "一号楼").getInt("build_id");
		call(241, "lock_name", "南门");
		call(246, "lock_name", "101", "build_id", String.valueOf(build));
		// Clears the UID left by call's own sign-in, so the values checked below come from
		// LoginActivity alone.
		SysApp.getMe().getUserInfo().UID = 0;
		LoginActivity login = signIn();
		assertEquals("Sunny Estate", SysApp.getMe().getUserInfo().Estate);
		assertEquals(PASS, SysApp.getMe().getUserInfo().PassWord);
		assertEquals("一号楼", SysApp.getMe().getBuilds().get(0).BuildName);
		// seclock_num is 1 for the one door lock seeded in this building, as read from the
		// building list reply.
		assertEquals(1, SysApp.getMe().getBuilds().get(0).seclock_num);
		// The lock seeded without a building lands in the gate list, and the one with a build_id
		// lands in the door list, one each.
		assertEquals("南门", SysApp.getMe().getGetaLocks().get(0).LockName);
		assertEquals(1, SysApp.getMe().getGetaLocks().size());
		assertEquals(build, SysApp.getMe().getDoorLocks().get(0).Build);
		assertEquals(1, SysApp.getMe().getDoorLocks().size());
		// Each menu tap is checked by the class it starts. next also removes that start, so each
		// check sees only the newest one.
		click(login, R.id.menu_keys);
		next(login, KeylistActivity.class);
		click(login, R.id.menu_admins);
		next(login, AdministratorListActivity.class);
		click(login, R.id.menu_doors);
		next(login, AdddoorActivity.class);
	}

	@Test
	public void wrongPasswordShowsTheErrorAndOpensNothing() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.login_phone, PHONE);
		text(login, R.id.login_password, "wrong");
		click(login, R.id.login_bt);
		// 密码错误 is the server's error text, shown by LoginActivity's result <= 0 branch.
		waitForToast("密码错误");
		assertEquals(View.GONE, login.findViewById(R.id.login_menu).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void verificationCodeAnswersAKnownPhoneOnly() {
		List<JSONObject> replies = new ArrayList<>();
		// Bound to the main looper, so waitFor's idling delivers the replies; the assertion inside
		// checks each reply comes back under the request's code.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				assertEquals(NetInterface.Net_Accout_GetVerCode, msg.what);
				replies.add((JSONObject) msg.obj);
			}
		};
		new NetInterface(handler).GetVerCode(NetInterface.Net_Accout_GetVerCode, PHONE);
		waitFor(() -> replies.size() == 1);
		// An unregistered number still gets a reply message, with result 0 and the error 账号不存在.
		new NetInterface(handler).GetVerCode(NetInterface.Net_Accout_GetVerCode, "13900000000");
		waitFor(() -> replies.size() == 2);
		assertEquals(1, JsonGet.getInt(replies.get(0), "result"));
		assertEquals(0, JsonGet.getInt(replies.get(1), "result"));
		assertEquals("账号不存在", JsonGet.getUStr(replies.get(1), "error"));
	}
}
