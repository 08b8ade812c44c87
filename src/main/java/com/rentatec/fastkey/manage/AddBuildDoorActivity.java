/*
 * Lets the user add a lock to one building by name and sends the request through NetInterface,
 * which reports back by posting a message to mHandler. On success the reply's lock id and key
 * value become a new LockObj in the shared SysApp door-lock list. The matching building's lock
 * count goes up by one, and the activity finishes with RESULT_OK so the caller can rebuild its
 * list. A failure shows a toast and leaves the screen open for another try.
 */
package com.rentatec.fastkey.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.data.BuildObj;
import com.rentatec.fastkey.data.LockObj;
import com.rentatec.fastkey.tools.ExitApplication;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddBuildDoorActivity extends Activity {
	private NetInterface mNetObj;
	private Context context;
	private int build_id;
	private EditText namestr;
	private String mSentName;

	/**
	 * The handler is created as a field initializer on the thread that builds the activity, so
	 * both the replies and the posted submit Runnable run on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case NetInterface.Net_Lock_AddBuildDoor: {
					JSONObject recRoot = (JSONObject) msg.obj;
					// A result above zero counts as success; anything else carries an "error" text
					// that is shown as a toast instead.
					if (JsonGet.getInt(recRoot, "result") > 0) {
						LockObj adddoor = new LockObj();
						adddoor.ID = JsonGet.getInt(recRoot, "lock_id");
						adddoor.Build = build_id;
						// The name that was sent, whatever the field holds now.
						adddoor.LockName = mSentName;
						// Category 6 is the same value BuildActivity passes as "Type" when it
						// opens a lock from a building's list.
						adddoor.Category = 6;
						adddoor.keyval = JsonGet.getStr(recRoot, "ssid_dm");

						// BuildActivity reads this shared list and keeps the entries whose Build
						// equals its build id, so the new lock shows up there without another
						// fetch.
						SysApp.getMe().getDoorLocks().add(adddoor);
						// Bump the door count of the building the lock was added to
						for (int i = 0; i < SysApp.getMe().getBuilds().size(); i++) {
							if (SysApp.getMe().getBuilds().get(i).ID == build_id) {
								// If no building has this id, no count changes; the count is
								// written back through setnum, not by assigning the field.
								int seclock_num = SysApp.getMe().getBuilds()
										.get(i).seclock_num + 1;
								SysApp.getMe().getBuilds().get(i)
										.setnum(seclock_num);
							}
						}
						// RESULT_OK is the only result code BuildActivity acts on to rebuild its
						// lock list.
						Intent resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
						finish();
					} else {
						String errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(AddBuildDoorActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case NetInterface.Net_IO_Error:
					Toast.makeText(AddBuildDoorActivity.this,
							R.string.str_error_net_io, Toast.LENGTH_SHORT)
							.show();
					break;
				case NetInterface.Net_URL_Error:
					Toast.makeText(AddBuildDoorActivity.this,
							R.string.str_error_net_url, Toast.LENGTH_SHORT)
							.show();
					break;
				case NetInterface.Net_Exception_Error:
					Toast.makeText(AddBuildDoorActivity.this,
							R.string.str_error_network, Toast.LENGTH_SHORT)
							.show();
					break;
				case NetInterface.Net_Submit_Data_Error:
					Toast.makeText(AddBuildDoorActivity.this,
							R.string.str_error_net_submit, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(AddBuildDoorActivity.this,
						R.string.str_error_data_format, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbuilddoor);
		ExitApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		build_id = intent.getIntExtra("build_id", 0);
		String name = intent.getStringExtra("name");
		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(name);
		namestr = (EditText) findViewById(R.id.namestr);

		context = getApplicationContext();
		mNetObj = new NetInterface(mHandler);
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.return_bt:
			finish();
			break;
			
		case R.id.Submitbutton:
			// Only a fully empty name is rejected here; a name of spaces is still sent.
			if (namestr.getText().toString().equals(""))
			{
				Toast.makeText(AddBuildDoorActivity.this,
					    R.string.str_error_data, Toast.LENGTH_SHORT)
				.show();
			}
			else 	mHandler.post(mSubmitBuildDoor);
			break;
		}
	}

	Runnable mSubmitBuildDoor = new Runnable() {
		public void run() {

			String name = namestr.getText().toString();
			// Saved so the success branch names the lock with what was submitted, even if the
			// field is edited before the reply arrives.
			mSentName = name;
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("estate_account_id",
					String.valueOf(SysApp.getMe().getUserInfo().UID));
			datas.put("lock_name", name);
			datas.put("build_id", String.valueOf(build_id));
			// The reply comes back to mHandler as a Net_Lock_AddBuildDoor message.
			mNetObj.Common(NetInterface.Net_Lock_AddBuildDoor, datas);
		}
	};

}
