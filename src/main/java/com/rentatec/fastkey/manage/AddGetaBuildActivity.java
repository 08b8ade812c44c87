/*
 * Adds either a gate lock or a building, chosen by two toggle rows, and sends the matching request
 * through NetInterface. Replies arrive as messages on mHandler. On success a LockObj is appended
 * to the shared gate-lock list, or a BuildObj to the shared building list. The activity then
 * finishes with result code 1 and a "result" extra of "gate" or "build", so AdddoorActivity knows
 * which table to redraw. The name field is disabled on submit and enabled again by any message the
 * handler receives.
 */
package com.rentatec.fastkey.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AddGetaBuildActivity extends Activity{
	private NetInterface mNetObj;
	private Context context;
	private EditText name_string;
	/**
	 * Decides which request the submit button sends; it starts true, so a gate lock is added
	 * unless the second row is tapped.
	 */
	private boolean isaddGate = true;
	private ImageView imagebutton1, imagebutton2;
	private CheckBox checkbox1,checkbox2;
	
	/**
	 * Handles both success replies and the shared network error codes from NetInterface.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String errStr;
				// a reply or a failure ends the submit, so the name can be edited again
				name_string.setEnabled(true);
				switch (msg.what) {
				case NetInterface.Net_Lock_Building: {
					JSONObject recRoot = (JSONObject) msg.obj;
					if (JsonGet.getInt(recRoot, "result") > 0) {
						BuildObj mBuild = new BuildObj();
						mBuild.ID = JsonGet.getInt(recRoot, "build_id");
						mBuild.seclock_num = 0;
						// The field was disabled on submit, so its text at this point still
						// matches the name that was sent.
						mBuild.BuildName = name_string.getText().toString();
						// A new building starts with a lock count of 0; AddBuildDoorActivity
						// raises it as locks are added to it.
						SysApp.getMe().getBuilds().add(mBuild);

					    Intent resultIntent = new Intent();
					    Bundle bundle=new Bundle();
					    // AdddoorActivity reads this extra and redraws the gate table only for
					    // "gate", and the building table for any other value.
					    bundle.putString("result", "build");

					    resultIntent.putExtras(bundle);
					    // Result code 1 is the case that AdddoorActivity's onActivityResult
					    // handles.
					    setResult(1, resultIntent);
						finish();
					} else {
						errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(AddGetaBuildActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
					}

					break;
				}
				case NetInterface.Net_Lock_AddOne: {
					JSONObject recRoot = (JSONObject) msg.obj;
					if (JsonGet.getInt(recRoot, "result") > 0) {
						LockObj adddoor = new LockObj();
						adddoor.ID = JsonGet.getInt(recRoot, "lock_id");
						// Gate locks get building 0 and category 1; AdddoorActivity opens them
						// with "Type" 1.
						adddoor.Build = 0;
						adddoor.LockName = name_string.getText().toString();
						adddoor.Category = 1;
						adddoor.keyval = JsonGet.getStr(recRoot, "ssid_dm");

						// AdddoorActivity fills its gate table from this shared list.
						SysApp.getMe().getGetaLocks().add(adddoor);

					    Intent resultIntent = new Intent();
					    Bundle bundle=new Bundle();
					    bundle.putString("result", "gate");

					    resultIntent.putExtras(bundle);
					    setResult(1, resultIntent);
						finish();
					} else {
						errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(AddGetaBuildActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case NetInterface.Net_IO_Error:
					Toast.makeText(AddGetaBuildActivity.this,
							R.string.str_error_net_io, Toast.LENGTH_SHORT)
							.show();
					break;
				case NetInterface.Net_URL_Error:
					Toast.makeText(AddGetaBuildActivity.this,
							R.string.str_error_net_url, Toast.LENGTH_SHORT)
							.show();
					break;
				case NetInterface.Net_Exception_Error:
					Toast.makeText(AddGetaBuildActivity.this,
							R.string.str_error_network, Toast.LENGTH_SHORT)
							.show();
					break;
				case NetInterface.Net_Submit_Data_Error:
					Toast.makeText(AddGetaBuildActivity.this,
							R.string.str_error_net_submit, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(AddGetaBuildActivity.this,
						R.string.str_error_data_format, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgetabuild);
		ExitApplication.getInstance().addActivity(this);
		context = getApplicationContext();
		mNetObj = new NetInterface(mHandler);
		
		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.add_gate_door));
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh_bt);
		// Hidden but still laid out, so the header keeps its spacing.
		refresh.setVisibility(View.INVISIBLE);
		name_string = (EditText) findViewById(R.id.name_string);
		imagebutton1 = (ImageView) findViewById(R.id.imagebutton1);
		imagebutton2 = (ImageView) findViewById(R.id.imagebutton2);
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.return_bt:
			finish();
			break;
		case R.id.linearlayout1:
			// Tapping the row that is already selected changes nothing; otherwise the two images
			// swap and the flag flips.
			if (!isaddGate)
			{
				imagebutton1.setImageDrawable(getResources().getDrawable(R.drawable.dooropt));
				imagebutton2.setImageDrawable(getResources().getDrawable(R.drawable.doornoopt));
				isaddGate = true;
			}
			break;
		case R.id.linearlayout2:
			if (isaddGate)
			{
				imagebutton1.setImageDrawable(getResources().getDrawable(R.drawable.doornoopt));
				imagebutton2.setImageDrawable(getResources().getDrawable(R.drawable.dooropt));
				isaddGate = false;
			}
			break;
		case R.id.submit_add:
			// Stays disabled until the handler gets any message, success or error, which enables
			// it again.
			name_string.setEnabled(false);
			if (isaddGate)
				mHandler.post(mSubmitGate);
			else mHandler.post(mSubmitBuilding);
			break;
		}
	}

	/**
	 * Sends the account id and lock name; the reply comes back as Net_Lock_AddOne.
	 */
	Runnable mSubmitGate = new Runnable() {
		public void run() {

			String name = name_string.getText().toString();
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("estate_account_id",
					String.valueOf(SysApp.getMe().getUserInfo().UID));
			datas.put("lock_name", name);
			mNetObj.Common(NetInterface.Net_Lock_AddOne, datas);
		}
	};

	// build_name, estate_account_id
	Runnable mSubmitBuilding = new Runnable() {
		// The reply comes back as Net_Lock_Building, which carries the new build_id.
		public void run() {
			String name = name_string.getText().toString();
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("build_name", name);
			datas.put("estate_account_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
			mNetObj.Common(NetInterface.Net_Lock_Building, datas);
		}
	};
}
