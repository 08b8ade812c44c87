/*
 * Drives the door-management screens against the local server. It covers adding gate locks and
 * buildings, door locks in a building, renaming a lock and starting its reset or change screen,
 * and the sound set-up flow. Tiles are found by position in four-column tables. The lock's side of
 * the sound exchange is simulated by calling onMicResult through reflection. played checks the
 * codes the helper logged under the SndApiHelper tag.
 */
package com.rentatec.fastkey.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatec.fastkey.JobTestBase;
import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.data.LockObj;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 8 to 13: door management, gate locks and buildings, door locks, lock management, set-up by sound. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest extends JobTestBase {
	private AdddoorActivity openDoors() {
		return openFromMenu(R.id.menu_doors, AdddoorActivity.class);
	}

	/**
	 * Tiles sit four to a row, so index 5 is row 1, column 1.
	 */
	private static View tile(Activity a, int table, int index) {
		return ((ViewGroup) ((ViewGroup) a.findViewById(table)).getChildAt(index / 4)).getChildAt(index % 4);
	}

	/**
	 * line picks the text view inside the tile: textview1 is the name and textview2 the second
	 * line.
	 */
	private static String tileText(Activity a, int table, int index, int line) {
		return ((TextView) tile(a, table, index).findViewById(line)).getText().toString();
	}

	/**
	 * Simulates the lock's answer; setAccessible lets the test call onMicResult whatever its
	 * access.
	 */
	private static void lockAnswers(ChangedoorActivity change, int value) throws Exception {
		Method answer = change.mSndApiHelper.getClass().getDeclaredMethod("onMicResult", int.class);
		answer.setAccessible(true);
		answer.invoke(change.mSndApiHelper, value);
	}

	/**
	 * True if the helper logged playCode followed by exactly this code at any time during the
	 * test.
	 */
	private static boolean played(String code) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SndApiHelper"))
			if (item.msg.equals("playCode " + code))
				return true;
		return false;
	}

	@Test
	public void addGateLockAndBuildingShowsTheirTilesWhichOpenTheirScreens() throws Exception {
		AdddoorActivity doors = openDoors();
		click(doors, R.id.adddoor_build);
		AddGetaBuildActivity failed = next(doors, AddGetaBuildActivity.class);
		// A failed submit shows 网络连接错误 and leaves the name field enabled for another try.
		server.stop();
		click(failed, R.id.submit_add);
		waitForToast("网络连接错误");
		assertTrue(failed.findViewById(R.id.name_string).isEnabled());
		server.start(PORT);
		for (String name : new String[] { "东门", "三号楼" }) {
			click(doors, R.id.adddoor_build);
			AddGetaBuildActivity add = next(doors, AddGetaBuildActivity.class);
			Intent request = lastIntent;
			// Tapping linearlayout2 makes this entry show up as a building tile, not a gate tile.
			if (name.equals("三号楼"))
				click(add, R.id.linearlayout2);
			text(add, R.id.name_string, name);
			click(add, R.id.submit_add);
			waitFor(add::isFinishing);
			returnTo(doors, request, add);
		}
		assertEquals("东门", tileText(doors, R.id.gate_table, 0, R.id.textview1));
		assertEquals("三号楼", tileText(doors, R.id.door_table, 0, R.id.textview1));
		// A building tile's second line is its door-lock count, 0 for a new building.
		assertEquals("0", tileText(doors, R.id.door_table, 0, R.id.textview2));
		tile(doors, R.id.gate_table, 0).performClick();
		assertEquals("东门", shown(next(doors, DoormanageActivity.class), R.id.door_name));
		tile(doors, R.id.door_table, 0).performClick();
		// The building screen's title is the building name followed by 的门锁.
		assertEquals("三号楼的门锁", shown(next(doors, BuildActivity.class), R.id.layout_name));
	}

	@Test
	public void doorLockAddedToABuildingIsListedAndCounted() throws Exception {
		call(245, "build_name", "一号楼");
		AdddoorActivity doors = openDoors();
		tile(doors, R.id.door_table, 0).performClick();
		BuildActivity build = next(doors, BuildActivity.class);
		click(build, R.id.addbuild_door);
		AddBuildDoorActivity add = next(build, AddBuildDoorActivity.class);
		Intent request = lastIntent;
		click(add, R.id.Submitbutton);
		waitForToast("数据有误");
		text(add, R.id.namestr, "101");
		click(add, R.id.Submitbutton);
		waitFor(add::isFinishing);
		returnTo(build, request, add);
		assertEquals(1, rows(build));
		// Checked without waitFor, so the new count must show as soon as the click returns; the
		// server's own count for the building agrees.
		click(doors, R.id.refresh_bt);
		assertEquals("1", tileText(doors, R.id.door_table, 0, R.id.textview2));
		assertEquals(1, call(212).getJSONArray("infos").getJSONObject(0).getInt("count(l.lock_id)"));

		// A blank door lock added to SysApp only. After the building screen's refresh, two rows
		// and no showing dialog mean its list is counted from SysApp.
		LockObj other = new LockObj();
		other.Build = SysApp.getMe().getBuilds().get(0).ID;
		SysApp.getMe().getDoorLocks().add(other);
		click(build, R.id.refresh_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(dialog.isShowing());
		assertEquals(2, rows(build));
		clickRow(build, 0);
		assertEquals("101", shown(next(build, DoormanageActivity.class), R.id.door_name));
	}

	@Test
	public void lockRenamesAndOpensResetAndChange() throws Exception {
		JSONObject gate = call(241, "lock_name", "西门");
		AdddoorActivity doors = openDoors();
		tile(doors, R.id.gate_table, 0).performClick();
		DoormanageActivity lock = next(doors, DoormanageActivity.class);
		click(lock, R.id.alter_name);
		renameInPopup("西大门");
		waitFor(() -> shown(lock, R.id.door_name).equals("西大门"));
		assertEquals("西大门", SysApp.getMe().getGetaLocks().get(0).LockName);
		assertEquals("西大门", call(211).getJSONArray("infos").getJSONObject(0).getString("lname"));
		click(lock, R.id.reset_door);
		Intent reset = shadowOf(lock).getNextStartedActivity();
		// Reset starts a screen with action v and the lock's ssid_dm as key; change uses action u.
		assertEquals("v", reset.getStringExtra("action"));
		assertEquals(gate.getString("ssid_dm"), reset.getStringExtra("key"));
		click(lock, R.id.change_door);
		assertEquals("u", next(lock, ChangedoorActivity.class).getIntent().getStringExtra("action"));
	}

	@Test
	public void soundSetUpVerifiesThenSucceedsOrShowsTheKeyMistake() throws Exception {
		String key = call(241, "lock_name", "北门").getString("ssid_dm");
		AdddoorActivity doors = openDoors();
		tile(doors, R.id.gate_table, 0).performClick();
		DoormanageActivity lock = next(doors, DoormanageActivity.class);
		click(lock, R.id.change_door);
		ChangedoorActivity change = next(lock, ChangedoorActivity.class);
		// Opening the change screen at once plays u followed by the key.
		assertTrue(played("u" + key));
		// An answer of 2 here gives 钥匙错误. An answer of 1 then moves to verifying and plays a
		// followed by the key, and a second 1 ends with 配置成功 and closes the screen.
		lockAnswers(change, 2);
		waitForToast("钥匙错误");
		lockAnswers(change, 1);
		assertTrue(played("a" + key));
		assertEquals("正在验证…", shown(change, R.id.hint_string));
		lockAnswers(change, 1);
		waitForToast("配置成功");
		assertTrue(change.isFinishing());

		click(lock, R.id.reset_door);
		ChangedoorActivity reset = next(lock, ChangedoorActivity.class);
		assertTrue(played("v" + key));
		// For reset, an answer of 1 followed by 2 ends with 重置成功 and closes the screen.
		lockAnswers(reset, 1);
		lockAnswers(reset, 2);
		waitForToast("重置成功");
		assertTrue(reset.isFinishing());
	}
}
