/*
 * Lets the user type a name and mobile number, or fill both from a picked contact, then checks
 * them and sends an add-administrator request through NetInterface. Replies come back as messages
 * to mHandler. On success it builds a JSON record from the typed fields and the returned
 * estate_account_id, and appends it to the static AdministratorListActivity.AdminList. It then
 * sets result code 1 and finishes, which is the code the list screen checks before redrawing.
 * Network and data errors only show toasts and leave the form open.
 */
package com.rentatec.fastkey.administrator;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.tools.ComUtils;
import com.rentatec.fastkey.tools.ExitApplication;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;
import com.rentatec.fastkey.tools.Validate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdministratorActivity extends Activity {
	private Context context;
	private EditText namestr;
	private EditText phone_number;
	private int build_id;
	private NetInterface mNetObj;

	/**
	 * Receives every NetInterface reply for this screen, keyed by msg.what; a result of zero or
	 * less means the server rejected the request, and its error text is shown instead.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case NetInterface.Net_Lock_AddAdmin:
					JSONObject recRoot = (JSONObject) msg.obj;
					if (JsonGet.getInt(recRoot, "result") <= 0) {
						String errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(AddAdministratorActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
					} else {
						// The current time in milliseconds goes through ComUtils.strToDate and is
						// formatted as yyyy-MM-dd HH:mm:ss, whose first 10 characters the list
						// shows as the date.
						long time = System.currentTimeMillis();
						JSONObject add_admin = new JSONObject();
						Date date = ComUtils.strToDate(time + "", false);
						try {
							add_admin.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
							add_admin.put("estate_account_id",
									JsonGet.getInt(recRoot, "estate_account_id"));
							// Name and phone are read from the fields again when the reply
							// arrives, so they hold whatever the fields contain at that moment.
							add_admin.put("name", namestr.getText().toString());
							add_admin.put("phone", phone_number.getText()
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The list screen reads this same static array, so the new entry shows
						// there without another fetch.
						AdministratorListActivity.AdminList.put(add_admin);
						Intent resultIntent = new Intent();
						// Result code 1, not RESULT_OK, is what
						// AdministratorListActivity.onActivityResult tests before redrawing.
						AddAdministratorActivity.this.setResult(1, resultIntent);
						AddAdministratorActivity.this.finish();
					}
					break;

				case NetInterface.Net_Exception_Error:
					Toast.makeText(AddAdministratorActivity.this,
							R.string.str_error_network, Toast.LENGTH_SHORT)
							.show();
					break;

				case NetInterface.Net_Submit_Data_Error:
					Toast.makeText(AddAdministratorActivity.this,
							R.string.str_error_net_submit, Toast.LENGTH_SHORT)
							.show();
					break;

				case NetInterface.Net_IO_Error:
					Toast.makeText(AddAdministratorActivity.this,
							R.string.str_error_net_io, Toast.LENGTH_SHORT)
							.show();
					break;

				case NetInterface.Net_URL_Error:
					Toast.makeText(AddAdministratorActivity.this,
							R.string.str_error_net_url, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(AddAdministratorActivity.this,
						R.string.str_error_data_format, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addadministrator);
		ExitApplication.getInstance().addActivity(this);
		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.user_controlstr));
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh_bt);
	    refresh.setVisibility(View.INVISIBLE);
	    namestr = (EditText) findViewById(R.id.namestr);
	    phone_number = (EditText) findViewById(R.id.phone_number);
		context = getApplicationContext();
		// This handler is given to NetInterface, so request results come back through
		// handleMessage above.
		mNetObj = new NetInterface(mHandler);
		
	}

	/**
	 * 各控件点击事件协助方法
	 */
	public void ButtonClick(View v) {
		switch (v.getId()) {
		// Request code 0 opens the contacts picker; the chosen contact comes back through
		// onActivityResult.
		case R.id.getlinkman:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.Submitbutton:
			// Posting to the handler runs the submit step on the main thread after this click
			// returns.
			mHandler.post(maddAdmin);
			break;
		case R.id.return_bt:
			this.finish();
			break;
		}
	}

	Runnable maddAdmin = new Runnable() {
		public void run() {
			String name = namestr.getText().toString();
			String phone = phone_number.getText().toString();
			// Nothing is sent when the name is empty or Validate.isMobileNO rejects the phone; a
			// single data-error toast covers both cases.
			if (namestr.getText().toString().equals("")
					|| !(Validate.isMobileNO(phone))) {
				Toast.makeText(AddAdministratorActivity.this,
						R.string.str_error_data, Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> datas = new HashMap<String, String>();
				// The account id is taken from the logged-in user info held by SysApp.
				datas.put("estate_account_id",
						String.valueOf(SysApp.getMe().getUserInfo().UID));
				datas.put("name", name);
				datas.put("phone", phone);
				// Every request carries the same fixed sex value, since the form has no field for
				// it.
				datas.put("sex", "男");

				mNetObj.Common(NetInterface.Net_Lock_AddAdmin, datas);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the picker without a choice, leaves both fields
		// unchanged.
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String username = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// Phone numbers are stored apart from the contact row, so they are queried by the
			// contact's _ID.
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			// With several numbers each pass overwrites the field, so the last one returned is
			// kept; with none, neither field changes.
			while (phone.moveToNext()) {
				String usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				phone_number.setText(usernumber);
				namestr.setText(username);
			}
			phone.close();
		}
	}
}
