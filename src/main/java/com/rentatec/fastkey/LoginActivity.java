/*
 * Signs a user in, then chains two list requests, each sent from the handler only after the
 * previous reply succeeds. The sign-in reply fills the shared user record. The building reply
 * refills the building list. The lock reply splits locks into two lists and then shows the menu.
 * All replies and network failures reach mHandler through NetInterface. A reply whose result is
 * zero or below ends the chain with the server's error text as a toast. The menu is hidden on
 * every sign-in tap, so it reappears only after all three steps succeed.
 */
package com.rentatec.fastkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkey.administrator.AdministratorListActivity;
import com.rentatec.fastkey.data.BuildObj;
import com.rentatec.fastkey.data.LockObj;
import com.rentatec.fastkey.listdata.KeylistActivity;
import com.rentatec.fastkey.manage.AdddoorActivity;
import com.rentatec.fastkey.tools.ExitApplication;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: signs in, loads the building and lock lists into SysApp, then shows the menu.
 */
public class LoginActivity extends Activity {
	private NetInterface mNetObj;
	private EditText phone, password;
	private View login_menu;
	private String mPassWord = "";

	/**
	 * Created with the activity, so it runs on the main thread. msg.what carries the request code
	 * or a failure code, and for the three list codes msg.obj is the reply as a JSONObject.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case NetInterface.Net_Accout_Login:
				case NetInterface.Net_Build_GetList:
				case NetInterface.Net_Lock_GetList:
					JSONObject recRoot = (JSONObject) msg.obj;
					// A result of 0 or less, such as a rejected password, ends the chain here. No
					// further request is sent and the menu stays hidden.
					if (JsonGet.getInt(recRoot, "result") <= 0) {
						Toast.makeText(LoginActivity.this, JsonGet.getUStr(recRoot, "error"), Toast.LENGTH_SHORT).show();
					} else if (msg.what == NetInterface.Net_Accout_Login) {
						SysApp.getMe().getUserInfo().setInfo(recRoot);
						// every later request is signed with the password
						SysApp.getMe().getUserInfo().PassWord = mPassWord;
						// Must follow setInfo, because getList reads the UID from the user record
						// and sends it as estate_account_id.
						getList(NetInterface.Net_Build_GetList);
					} else if (msg.what == NetInterface.Net_Build_GetList) {
						JSONArray infos = recRoot.getJSONArray("infos");
						// Cleared first, so a second sign-in replaces the list instead of
						// appending to it.
						SysApp.getMe().getBuilds().clear();
						for (int i = 0; i < infos.length(); i++)
							SysApp.getMe().getBuilds().add(new BuildObj(infos.getJSONObject(i)));
						getList(NetInterface.Net_Lock_GetList);
					} else {
						JSONArray infos = recRoot.getJSONArray("infos");
						// Both lock lists are emptied before the split, so locks from an earlier
						// sign-in cannot stay in either one.
						SysApp.getMe().getGetaLocks().clear();
						SysApp.getMe().getDoorLocks().clear();
						for (int i = 0; i < infos.length(); i++) {
							LockObj lock = new LockObj(infos.getJSONObject(i));
							// Category 1 goes to the getGetaLocks list; any other value, such as 0
							// or 2, goes to the door list.
							if (lock.Category == 1)
								SysApp.getMe().getGetaLocks().add(lock);
							else
								SysApp.getMe().getDoorLocks().add(lock);
						}
						// Shown only after the last step of the chain, so the menu screens always
						// open with filled lists.
						login_menu.setVisibility(View.VISIBLE);
					}
					break;
				case NetInterface.Net_Exception_Error:
					Toast.makeText(LoginActivity.this, R.string.str_error_network, Toast.LENGTH_SHORT).show();
					break;
				case NetInterface.Net_Submit_Data_Error:
					Toast.makeText(LoginActivity.this, R.string.str_error_net_submit, Toast.LENGTH_SHORT).show();
					break;
				case NetInterface.Net_IO_Error:
					Toast.makeText(LoginActivity.this, R.string.str_error_net_io, Toast.LENGTH_SHORT).show();
					break;
				case NetInterface.Net_URL_Error:
					Toast.makeText(LoginActivity.this, R.string.str_error_net_url, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// Reached when a successful reply has no infos array or holds a malformed entry;
				// the chain stops at that step.
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, R.string.str_error_data_format, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ExitApplication.getInstance().addActivity(this);
		mNetObj = new NetInterface(mHandler);
		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.app_name));
		findViewById(R.id.refresh_bt).setVisibility(View.INVISIBLE);
		phone = (EditText) findViewById(R.id.login_phone);
		password = (EditText) findViewById(R.id.login_password);
		login_menu = findViewById(R.id.login_menu);
	}

	/**
	 * Sends a list request for the given code, keyed only by the signed-in UID; the switch above
	 * expects the reply back under the same code.
	 */
	private void getList(int code) {
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("estate_account_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
		mNetObj.Common(code, datas);
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.return_bt:
			finish();
			break;
		case R.id.login_bt:
			// Hidden before every attempt, so a failed second sign-in does not leave the menu of
			// an earlier success open.
			login_menu.setVisibility(View.GONE);
			// Held until the sign-in reply arrives, where it is copied into the user record.
			mPassWord = password.getText().toString();
			mNetObj.Login(phone.getText().toString(), mPassWord);
			break;
		case R.id.menu_keys:
			startActivity(new Intent(this, KeylistActivity.class));
			break;
		case R.id.menu_admins:
			startActivity(new Intent(this, AdministratorListActivity.class));
			break;
		case R.id.menu_doors:
			startActivity(new Intent(this, AdddoorActivity.class));
			break;
		}
	}
}
