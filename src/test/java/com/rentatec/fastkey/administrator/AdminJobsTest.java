/*
 * Drives the administrator screens against the local server. It covers loading and refreshing the
 * list, adding an administrator by typing or by picking a contact, and renaming then deleting one
 * from its detail screen. Data is seeded and checked directly with call, while the screens are
 * reached through the sign-in menu. Child screens' results go back to the list with returnTo, and
 * the list's row count shows whether it updated.
 */
package com.rentatec.fastkey.administrator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.rentatec.fastkey.JobTestBase;
import com.rentatec.fastkey.R;
import com.rentatec.fastkey.listdata.DataActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 to 7: the administrator list, adding one, an administrator's detail. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest extends JobTestBase {
	/** Android's contacts, as the test registers them: one contact with one number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Phone queries get one number, and only when the selection argument is contact id 7.
			// Every other query returns the single contact 7, named 李四.
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ("7".equals(a[0]))
					phones.addRow(new Object[] { "13711112222" });
				return phones;
			}
			MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			contacts.addRow(new Object[] { "7", "李四" });
			return contacts;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The list loads after the screen opens, so this waits for the expected row count.
	 */
	private AdministratorListActivity openAdmins(int expected) {
		AdministratorListActivity admins = openFromMenu(R.id.menu_admins, AdministratorListActivity.class);
		waitFor(() -> rows(admins) == expected);
		return admins;
	}

	private JSONArray serverAdmins() throws Exception {
		// Reads the server's list directly, to check what the screens sent.
		return call(284, "estates_id", "1").getJSONArray("infos");
	}

	@Test
	public void listLoadsAndRefreshes() throws Exception {
		call(281, "name", "甲", "phone", "13700000001", "sex", "男");
		AdministratorListActivity admins = openAdmins(1);
		call(281, "name", "乙", "phone", "13700000002", "sex", "男");
		// The refresh shows a busy dialog that must close once the new list arrives.
		click(admins, R.id.refresh_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> rows(admins) == 2 && !dialog.isShowing());
		assertEquals("乙", AdministratorListActivity.AdminList.getJSONObject(1).getString("name"));
		// With the server stopped the refresh fails, and the busy dialog must still close.
		server.stop();
		click(admins, R.id.refresh_bt);
		Dialog failed = ShadowDialog.getLatestDialog();
		waitFor(() -> !failed.isShowing());
	}

	@Test
	public void addTypedAndPickedFromContacts() throws Exception {
		// Registers Contacts under the contacts authority, so the add screen's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AdministratorListActivity admins = openAdmins(0);
		click(admins, R.id.add_admin);
		AddAdministratorActivity add = next(admins, AddAdministratorActivity.class);
		Intent request = lastIntent;
		// Empty fields, and then a 5-digit phone, are each rejected with 数据有误.
		click(add, R.id.Submitbutton);
		waitForToast("数据有误");
		text(add, R.id.namestr, "丙");
		text(add, R.id.phone_number, "12345");
		click(add, R.id.Submitbutton);
		waitForToast("数据有误");
		text(add, R.id.phone_number, "13700000003");
		click(add, R.id.Submitbutton);
		waitFor(add::isFinishing);
		returnTo(admins, request, add);
		// Checked without waitFor, so the list must already be updated when the returned result
		// has been handled.
		assertEquals(1, rows(admins));

		click(admins, R.id.add_admin);
		AddAdministratorActivity pick = next(admins, AddAdministratorActivity.class);
		request = lastIntent;
		// The contact button starts an ACTION_PICK. Answering it with contact 7's URI must fill
		// the name and phone from Contacts.
		click(pick, R.id.getlinkman);
		Intent picker = shadowOf(pick).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(pick).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("李四", shown(pick, R.id.namestr));
		assertEquals("13711112222", shown(pick, R.id.phone_number));
		click(pick, R.id.Submitbutton);
		waitFor(pick::isFinishing);
		returnTo(admins, request, pick);
		assertEquals(2, rows(admins));
		assertEquals("李四", serverAdmins().getJSONObject(1).getString("name"));
	}

	@Test
	public void detailRenamesAndDeletes() throws Exception {
		call(281, "name", "丁", "phone", "13700000004", "sex", "男");
		AdministratorListActivity admins = openAdmins(1);
		// Opens the first row's detail, whose name field shows the seeded name.
		clickRow(admins, 0);
		DataActivity data = next(admins, DataActivity.class);
		assertEquals("丁", shown(data, R.id.name));
		click(data, R.id.alter_name);
		// The popup's new name must reach both the detail screen and the server.
		renameInPopup("戊");
		waitFor(() -> shown(data, R.id.name).equals("戊"));
		assertEquals("戊", serverAdmins().getJSONObject(0).getString("name"));
		click(data, R.id.delete_data);
		waitFor(data::isFinishing);
		// Deleting closes the detail screen; after returnTo, neither the list nor the server holds
		// the administrator.
		returnTo(admins, lastIntent, data);
		assertEquals(0, rows(admins));
		assertEquals(0, serverAdmins().length());
	}
}
