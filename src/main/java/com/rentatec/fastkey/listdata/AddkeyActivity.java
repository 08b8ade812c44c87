/*
 * Screen for issuing a new key to a phone number: the user picks gate locks and, after choosing a
 * building, door locks in that building, then submits them. onCreate draws a building grid and a
 * gate-lock grid from SysApp's lists; tapping a building filters SysApp's door locks by its ID
 * into mDoorLocks and draws the door grid. Selected lock IDs live as strings in mGateIDs and
 * mDoorIDs, which msubmitaddkey joins with commas into the request sent through NetInterface.
 * mHandler takes the reply, appends the new key to KeylistActivity.keyjsonarray and finishes with
 * result code 1.
 */
package com.rentatec.fastkey.listdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.data.LockObj;
import com.rentatec.fastkey.tools.ExitApplication;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;
import com.rentatec.fastkey.tools.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddkeyActivity extends Activity {
	/**
	 * Binds the views, measures the usable width and draws the building grid and gate-lock grid;
	 * the door grid stays empty until a building is tapped.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addkey);
		ExitApplication.getInstance().addActivity(this);

		context = getApplicationContext();
		mNetObj = new NetInterface(mHandler);

		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.door_managestr));
		Build_name = (TextView) findViewById(R.id.Build_name);
		gate_table = (TableLayout) findViewById(R.id.gate_table);
		door_table = (TableLayout) findViewById(R.id.door_table);
		Build_data = (LinearLayout) findViewById(R.id.Build_data);
		Build_door_data = (TableLayout) findViewById(R.id.Build_door_data);

		PhoneeditText = (EditText) findViewById(R.id.PhoneeditText);
		nameText = (EditText) findViewById(R.id.nameText);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		float density = getResources().getDisplayMetrics().density;
		// Cells are a quarter of the screen width less 20dp; e.g. 1080 px at density 3 gives 1080
		// - (int) 60.5 = 1020, so cells are 255 px square.
		width = width - (int) (20 * density + 0.5f);
		build_tablelayout();
		door_tablelayout("geta");
	}

	private Context context;
	private NetInterface mNetObj = null;
	private TableLayout door_table, gate_table, Build_door_data; // 门表,门禁表
	private EditText PhoneeditText, nameText;
	private LinearLayout Build_data; // 栋号初始状态
	private TextView Build_name; // 栋号名称
	private int width;
	/**
	 * ID of the building whose doors are shown; 0 means none is chosen, and 0 is then what the
	 * request sends.
	 */
	private int build_id=0;
	/**
	 * Door locks of the chosen building, rebuilt from SysApp's list on each building tap and
	 * indexed by cell position.
	 */
	private List<LockObj> mDoorLocks = new ArrayList<LockObj>();
	/**
	 * Cells add their lock ID here when drawn, so every shown lock starts selected and each tap
	 * toggles it.
	 */
	private List<String> mGateIDs = new ArrayList<String>();
	private List<String> mDoorIDs = new ArrayList<String>();

	/**
	 * Fills door_table with one square cell per building from SysApp, showing its name and lock
	 * count, four to a row.
	 */
	public void build_tablelayout() {
		door_table.removeAllViews();
		int number = SysApp.getMe().getBuilds().size();
		int Line = number / 4;
		for (int i = 0; i <= Line; i++) {
			LinearLayout tableRow = new LinearLayout(this);

			int rank;
			if (i < Line) {
				rank = 4;
			} else {
				rank = number % 4;
			}

			for (int j = 0; j < rank; j++) {

				View convertView = LayoutInflater.from(this).inflate(
						R.layout.view_door_item, null);
				TextView text1 = (TextView) convertView
						.findViewById(R.id.textview1);
				TextView text2 = (TextView) convertView
						.findViewById(R.id.textview2);
				text1.setText(SysApp.getMe().getBuilds().get(i * 4 + j).BuildName);
				text2.setText(SysApp.getMe().getBuilds().get(i * 4 + j).seclock_num + "");
				convertView.setLayoutParams(new LinearLayout.LayoutParams(
						width / 4, width / 4));
				// Copied into a final local so the listener keeps this cell's index into SysApp's
				// building list.
				final int id = i * 4 + j;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh list on each tap, so doors of a previously tapped building never
						// remain.
						mDoorLocks = new ArrayList<LockObj>();
						for(int i =0;i<SysApp.getMe().getDoorLocks().size();i++){
							if (SysApp.getMe().getDoorLocks().get(i).Build == SysApp.getMe().getBuilds().get(id).ID) {
								mDoorLocks.add(SysApp.getMe().getDoorLocks().get(i));
							}
						}
						// Must follow the filtering above, since door_tablelayout sizes the door
						// grid from mDoorLocks.
						door_tablelayout("door");
						Build_name.setText(SysApp.getMe().getBuilds().get(id).BuildName);
						build_id = SysApp.getMe().getBuilds().get(id).ID;
						// Swaps the building grid for the door panel; anew_select_Build swaps them
						// back.
						door_table.setVisibility(View.GONE);
						Build_data.setVisibility(View.VISIBLE);
					}
				});
				tableRow.addView(convertView);
			}
			door_table.addView(tableRow);
		}
	}

	/**
	 * "geta" draws gate locks into gate_table; any other value draws mDoorLocks into
	 * Build_door_data. Each drawn cell appends its lock's ID to the matching list.
	 */
	public void door_tablelayout(final String type) {
		int number;
		if (type.equals("geta")) {
			number = SysApp.getMe().getGetaLocks().size();
			gate_table.removeAllViews();
		} else {
			number = mDoorLocks.size();
			Build_door_data.removeAllViews();
		}
		// Same row split as build_tablelayout: number / 4 full rows and a last row of number % 4
		// cells.
		int Line = number / 4;

		for (int i = 0; i <= Line; i++) {
			LinearLayout tableRow = new LinearLayout(this);

			int rank;
			if (i < Line) {
				rank = 4;
			} else {
				rank = number % 4;
			}
			for (int j = 0; j < rank; j++) {
				View convertView = LayoutInflater.from(this).inflate(
						R.layout.view_checkbox, null);
				TextView text1 = (TextView) convertView
						.findViewById(R.id.textview1);
				if (type.equals("geta")) {
					text1.setText(SysApp.getMe().getGetaLocks().get(i * 4 + j).LockName);
					mGateIDs.add(SysApp.getMe().getGetaLocks().get(i * 4 + j).ID + "");
				} else {
					text1.setText(mDoorLocks.get(i * 4 + j).LockName);
					mDoorIDs.add(mDoorLocks.get(i * 4 + j).ID + "");
				}
				convertView.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4));
				final int id= i * 4 + j;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (type.equals("geta")) {
							// A tap on a selected lock removes every copy of its ID and returns; a
							// tap on an unselected one adds it.
							if (mGateIDs.contains(SysApp.getMe().getGetaLocks().get(id).ID + "")) {
								// Removing through the iterator avoids the
								// ConcurrentModificationException that list.remove inside a
								// for-each loop would raise.
								Iterator<String> sListIterator = mGateIDs.iterator();
								while(sListIterator.hasNext()){
									String e = sListIterator.next();
									if(e.equals(SysApp.getMe().getGetaLocks().get(id).ID + "")){
								      sListIterator.remove();
									}
								}
								return;
							}
							mGateIDs.add(SysApp.getMe().getGetaLocks().get(id).ID + "");
						} else {
							if (mDoorIDs.contains(mDoorLocks.get(id).ID + "")) {
								Iterator<String> sListIterator = mDoorIDs.iterator();
								while(sListIterator.hasNext()){
									String e = sListIterator.next();
									if(e.equals(mDoorLocks.get(id).ID + "")){
								      sListIterator.remove();
									}
								}
								return;
							}
							mDoorIDs.add(mDoorLocks.get(id).ID + "");
						}
					}
				});
				tableRow.addView(convertView);
			}
			if (type.equals("geta")) {
				gate_table.addView(tableRow);
			} else {
				Build_door_data.addView(tableRow);
			}
		}

	}

	/**
	 * Builds the add-key request from the inputs and selections; it is posted to mHandler, so it
	 * runs on the thread that owns that handler.
	 */
	Runnable msubmitaddkey = new Runnable() {
		@Override
		public void run() {
          String phone,Name;
          phone = PhoneeditText.getText().toString();
          Name = nameText.getText().toString();
          String estates="";
          // IDs are joined with commas, e.g. ["3","7"] becomes "3,7"; an empty selection sends "".
          if (mGateIDs.size() > 0) {
        	for(int i = 0;i<mGateIDs.size();i++){
        		if (estates.equals("")) {
        			estates = mGateIDs.get(i) ;
				}else{
					estates = estates + "," +mGateIDs.get(i);
				}
        	}
		  }
          String build="";
          if (mDoorIDs.size() > 0) {
        	  for(int i = 0;i<mDoorIDs.size();i++){
	        		if (build.equals("")) {
	        			build = mDoorIDs.get(i) ;
					}else{
						build = build + "," +mDoorIDs.get(i);
					}
			  }
		  }
          Map<String, String> datas = new HashMap<String, String>();
          datas.put("build_id", String.valueOf(build_id));
          datas.put("estates", estates);
          datas.put("build", build);
          datas.put("phone", phone);
          datas.put("getkey_pan", Name);
          datas.put("estate_account_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
          // The reply comes back to mHandler, which handles it as Net_Client_AddUser.
          mNetObj.Common(NetInterface.Net_Client_AddUser, datas);
		}
	};
	public void ButtonClick(View v) {
		switch (v.getId()) {

		case R.id.return_bt:
			finish();
			break;

		case R.id.anew_select_Build:
			door_table.setVisibility(View.VISIBLE);
			Build_data.setVisibility(View.GONE);
			// Resetting to 0 and clearing its doors keeps a later submit from carrying the
			// previously chosen building.
			build_id = 0;
			mDoorIDs.clear();
			break;

		case R.id.submit_key:
			String Phone = PhoneeditText.getText().toString();
			// Only a number that Validate.isMobileNO accepts is submitted; otherwise a toast is
			// shown and nothing is sent.
			if (Validate.isMobileNO(Phone)) {
				mHandler.post(msubmitaddkey);
			} else {
				Toast.makeText(AddkeyActivity.this,	R.string.str_error_phone, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so its handlers may update views and show
	 * toasts.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case NetInterface.Net_Client_AddUser: // add key result
					JSONObject recRoot = (JSONObject) msg.obj;
					int result = JsonGet.getInt(recRoot, "result");
					// A positive result means the key was created: a record of it is appended to
					// KeylistActivity's shared array and the activity finishes with result code 1.
					if (result > 0) {
						JSONObject phone = new JSONObject();
						try {
							phone.put("phone", PhoneeditText.getText().toString());
							phone.put("keys_name", nameText.getText().toString());
							// The server's key_id is stored as the record's customer_keys_id.
							phone.put("customer_keys_id", JsonGet.getInt(recRoot, "key_id"));
							phone.put("build_id", build_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						KeylistActivity.keyjsonarray.put(phone);
						Intent intent = new Intent();
						setResult(1, intent);
						finish();
					} else {
						// Otherwise the server's error text is shown and the screen stays open for
						// another try.
						String errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(AddkeyActivity.this, errStr, Toast.LENGTH_SHORT).show();
					}
					break;

				case NetInterface.Net_Exception_Error:
					Toast.makeText(AddkeyActivity.this, R.string.str_error_network, Toast.LENGTH_SHORT).show();
					break;

				case NetInterface.Net_Submit_Data_Error:
					Toast.makeText(AddkeyActivity.this,	R.string.str_error_net_submit, Toast.LENGTH_SHORT).show();
					break;

				case NetInterface.Net_URL_Error:
					Toast.makeText(AddkeyActivity.this,	R.string.str_error_net_url, Toast.LENGTH_SHORT).show();
					break;

				case NetInterface.Net_IO_Error:
					Toast.makeText(AddkeyActivity.this, R.string.str_error_net_io, Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(AddkeyActivity.this, R.string.str_error_data_format, Toast.LENGTH_SHORT).show();
			}
		}
	};

}
