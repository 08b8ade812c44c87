/*
 * Drives the key screens against the local server. It covers the paged key list with scroll
 * loading and refresh, adding a key with chosen gates and a building's doors, and renaming and
 * deleting a key from its detail. Keys are seeded with call. The list is read through rows and the
 * static KeylistActivity.keyjsonarray, which JobTestBase empties before each test. The first page
 * holds 20 rows, and more rows arrive after scrolling to the footer.
 */
package com.rentatec.fastkey.listdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.rentatec.fastkey.JobTestBase;
import com.rentatec.fastkey.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 4: the key list, adding a key, a key's detail. */
@RunWith(RobolectricTestRunner.class)
public class KeyJobsTest extends JobTestBase {
	private KeylistActivity openKeys(int expected) {
		KeylistActivity keys = openFromMenu(R.id.menu_keys, KeylistActivity.class);
		waitFor(() -> rows(keys) == expected);
		return keys;
	}

	/** Seeds keys k0 to k24 on the server and opens the list on its first page. */
	private KeylistActivity openKeysOf25() throws Exception {
		// Phones run from 13900001000 to 13900001024, so each is a valid 11-digit number; build_id
		// is 0 and estate and build are empty.
		for (int i = 0; i < 25; i++)
			call(337, "build_id", "0", "estates", "", "build", "", "phone", "1390000" + (1000 + i), "getkey_pan", "k" + i);
		return openKeys(20);
	}

	private static void scrollToFooter(KeylistActivity keys) {
		ListView list = (ListView) keys.findViewById(R.id.listView1);
		keys.onScroll(list, 0, list.getCount(), list.getCount()); // every row and the footer on screen
		// The position is reported first and the idle state second, as a real list does when a
		// scroll ends.
		keys.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void keyListPagesOnScrollAndRefreshes() throws Exception {
		KeylistActivity keys = openKeysOf25();
		// The second page brings the last 5 keys, making 25 rows with k24 last.
		scrollToFooter(keys);
		waitFor(() -> rows(keys) == 25);
		assertEquals("k24", KeylistActivity.keyjsonarray.getJSONObject(24).getString("keys_name"));
		// Renames the first key on the server only, so just a refresh can show the new name.
		call(286, "customer_keys_id", KeylistActivity.keyjsonarray.getJSONObject(0).getString("customer_keys_id"), "name", "new");
		click(keys, R.id.refresh_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		// The refresh drops back to the first 20 rows, and scrolling again still loads the last 5.
		assertEquals(20, rows(keys));
		assertEquals("new", KeylistActivity.keyjsonarray.getJSONObject(0).getString("keys_name"));
		scrollToFooter(keys);
		waitFor(() -> rows(keys) == 25);
	}

	@Test
	public void keyListLoadsTheNextPageAfterAFailureAndADelete() throws Exception {
		KeylistActivity keys = openKeysOf25();
		// With the server down, the refresh fails and its dialog closes; the page request after it
		// also fails, which shows as a new toast.
		server.stop();
		click(keys, R.id.refresh_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		int toasts = ShadowToast.shownToastCount();
		scrollToFooter(keys);
		waitFor(() -> ShadowToast.shownToastCount() > toasts); // the page failed
		// After the restart, deleting k0 leaves 19 rows. The failed page must not have moved the
		// offset, so the next page starts at 19 on the server's 24 keys: row 19 is k20, with
		// nothing skipped or repeated.
		server.start(PORT);
		clickRow(keys, 0);
		DataActivity data = next(keys, DataActivity.class);
		click(data, R.id.delete_data);
		waitFor(data::isFinishing);
		returnTo(keys, lastIntent, data);
		scrollToFooter(keys);
		waitFor(() -> rows(keys) == 24);
		assertEquals("k20", KeylistActivity.keyjsonarray.getJSONObject(19).getString("keys_name"));
	}

	@Test
	public void addKeyWithAGateUntickedAfterPickingABuildingTwice() throws Exception {
		int north = call(241, "lock_name", "北门").getInt("lock_id");
		int south = call(241, "lock_name", "南门").getInt("lock_id");
		int one = call(245, "build_name", "一号楼").getInt("build_id");
		int two = call(245, "build_name", "二号楼").getInt("build_id");
		call(246, "lock_name", "101", "build_id", String.valueOf(one));
		int door = call(246, "lock_name", "201", "build_id", String.valueOf(two)).getInt("lock_id");
		KeylistActivity keys = openKeys(0);
		click(keys, R.id.add_key);
		AddkeyActivity add = next(keys, AddkeyActivity.class);
		// Tiles sit in table rows; getChildAt(0) is the first row, and its children are the tiles
		// in order.
		ViewGroup gates = (ViewGroup) ((TableLayout) add.findViewById(R.id.gate_table)).getChildAt(0);
		gates.getChildAt(0).performClick(); // unticks 北门
		gates.getChildAt(1).performClick(); // unticks 南门
		gates.getChildAt(1).performClick(); // and ticks it again
		ViewGroup builds = (ViewGroup) ((TableLayout) add.findViewById(R.id.door_table)).getChildAt(0);
		// Picking 一号楼, choosing again and picking 二号楼 must leave only 二号楼's doors on offer.
		builds.getChildAt(0).performClick();
		click(add, R.id.anew_select_Build);
		builds.getChildAt(1).performClick();
		assertEquals("二号楼", shown(add, R.id.Build_name));
		// The only door tile, for 201, the single lock of 二号楼.
		View doorTile = ((ViewGroup) ((TableLayout) add.findViewById(R.id.Build_door_data)).getChildAt(0)).getChildAt(0);
		doorTile.performClick(); // unticks 201
		doorTile.performClick(); // and ticks it again
		// Ten digits are rejected with 手机号码有误.
		text(add, R.id.PhoneeditText, "1391234567");
		click(add, R.id.submit_key);
		waitForToast("手机号码有误");
		text(add, R.id.PhoneeditText, "13912345678");
		text(add, R.id.nameText, "张三");
		// System.out is captured during the submit to read the gate and door ids the screen
		// prints; it is restored even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			click(add, R.id.submit_key);
			waitFor(add::isFinishing);
		} finally {
			System.setOut(out);
		}
		// Only 南门, ticked again, and door 201 may be listed; 北门, left unticked, and 101 from the
		// first building must not.
		assertTrue(log.toString(), log.toString().contains("gates [" + south + "] doors [" + door + "]"));
		returnTo(keys, lastIntent, add);
		assertEquals(1, rows(keys));
		assertEquals("13912345678", KeylistActivity.keyjsonarray.getJSONObject(0).getString("phone"));
		// The new row carries the phone and building chosen on screen.
		assertEquals(two, KeylistActivity.keyjsonarray.getJSONObject(0).getInt("build_id"));
	}

	@Test
	public void keyDetailRenamesAndDeletes() throws Exception {
		call(337, "build_id", "0", "estates", "", "build", "", "phone", "13912345678", "getkey_pan", "老王");
		KeylistActivity keys = openKeys(1);
		clickRow(keys, 0);
		DataActivity data = next(keys, DataActivity.class);
		assertEquals("老王", shown(data, R.id.name));
		click(data, R.id.alter_name);
		renameInPopup("小王");
		waitFor(() -> shown(data, R.id.name).equals("小王"));
		// The new name must reach the server's first page of keys.
		assertEquals("小王", call(311, "offset", "0", "limit", "20").getJSONArray("infos").getJSONObject(0).getString("keys_name"));
		click(data, R.id.delete_data);
		waitFor(data::isFinishing);
		returnTo(keys, lastIntent, data);
		assertEquals(0, rows(keys));
		assertEquals(0, call(311, "offset", "0", "limit", "20").getJSONArray("infos").length());
	}
}
