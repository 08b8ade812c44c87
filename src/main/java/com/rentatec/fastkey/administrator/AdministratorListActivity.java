/*
 * Shows the administrators of the logged-in user's estate, fetched through NetInterface when the
 * screen is created and again on refresh, with replies handled by mHandler. Rows come from the
 * public static AdminList. The handler replaces it with the server's infos array, and
 * AddAdministratorActivity appends to it directly. AdminAdapter reads AdminList on every call, so
 * after either change a notifyDataSetChanged is enough to redraw. Tapping a row opens DataActivity
 * with that row's position.
 */
package com.rentatec.fastkey.administrator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.listdata.DataActivity;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;
import com.rentatec.fastkey.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdministratorListActivity extends Activity {
	private AdminAdapter mAdminAdapter;
	private ListView listView;
	private String name;
	private int build_id = 0;
	private NetInterface mNetObj;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Static, so it outlives any one instance of this screen and is shared with the add screen; it
	 * starts empty, so the list is blank until the first successful reply.
	 */
	public static JSONArray AdminList = new JSONArray();

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case NetInterface.Net_Lock_GetAllAdmin:
					JSONObject recRoot = (JSONObject) msg.obj;
					if (JsonGet.getInt(recRoot, "result") <= 0) {
						String errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(AdministratorListActivity.this, errStr,
								Toast.LENGTH_SHORT).show();
						// The dialog exists only after a refresh click, hence the null check; the
						// first fetch from onCreate runs without one.
						if (progressDialog != null) progressDialog.dismiss();
					} else {

						try {
							// The whole array is replaced rather than merged, so locally appended
							// entries give way to the server's list on every fetch.
							AdminList = recRoot.getJSONArray("infos");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						mAdminAdapter.notifyDataSetChanged();
						if (progressDialog != null) progressDialog.dismiss();

					}
					break;

				case NetInterface.Net_Exception_Error:
					Toast.makeText(AdministratorListActivity.this,
							R.string.str_error_network, Toast.LENGTH_SHORT)
							.show();
					if (progressDialog != null) progressDialog.dismiss();
					break;

				case NetInterface.Net_Submit_Data_Error:
					Toast.makeText(AdministratorListActivity.this,
							R.string.str_error_net_submit, Toast.LENGTH_SHORT)
							.show();
					break;

				case NetInterface.Net_IO_Error:
					Toast.makeText(AdministratorListActivity.this,
							R.string.str_error_net_io, Toast.LENGTH_SHORT)
							.show();
					break;

				case NetInterface.Net_URL_Error:
					Toast.makeText(AdministratorListActivity.this,
							R.string.str_error_net_url, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(AdministratorListActivity.this,
						R.string.str_error_data_format, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_administrator);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mNetObj = new NetInterface(mHandler);
		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.admin_list));
		listView = (ListView) findViewById(R.id.listView1);
		mAdminAdapter = new AdminAdapter(this);
		listView.setAdapter(mAdminAdapter);
		// The list is fetched on creation; refresh fetches it again.
		mHandler.post(mGetAdminList);
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.add_admin:
			Intent i = new Intent(AdministratorListActivity.this,
					AddAdministratorActivity.class);
			startActivityForResult(i, 1);
			break;
		case R.id.refresh_bt:
			// A new dialog is made for each refresh and kept in the field so the handler can
			// dismiss it when the reply arrives.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.refresh_data));
			progressDialog.show();
			mHandler.post(mGetAdminList);
			break;
		case R.id.return_bt:
			this.finish();
			break;
		}
	}

	Runnable mGetAdminList = new Runnable() {
		public void run() {
			Map<String, String> datas = new HashMap<String, String>();
			// The request sends both the estate id (Eid) and the account id (UID) of the logged-in
			// user.
			datas.put("estates_id",
					String.valueOf(SysApp.getMe().getUserInfo().Eid));	
			datas.put("estate_account_id",
					String.valueOf(SysApp.getMe().getUserInfo().UID));	
			mNetObj.Common(NetInterface.Net_Lock_GetAllAdmin, datas);
		}
	};

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// AddAdministratorActivity returns 1 after it has already appended to AdminList, so only a
		// redraw is needed. DataActivity is also started with request code 1, and a result of 1
		// from it is handled the same way.
		if (resultCode == 1) {
			mAdminAdapter.notifyDataSetChanged();
		}

	}

	public class AdminAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AdminAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			// The row count follows AdminList directly, so it changes as soon as the array is
			// replaced or appended to.
			return AdminList.length();
		}

		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position alone.
			return 0;
		}

		public Object getItem(int index) {
			Object o = null;
			// An index past the end, or a failed read, yields null instead of throwing.
			if (index < AdminList.length()) {
				try {
					o = AdminList.get(index);

				} catch (JSONException e) {

				}
			}
			return o;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListItemHolder holder = null;
			// A view is inflated only when none is offered for reuse; its holder is stored in the
			// tag so the three TextViews are looked up once.
			if (convertView == null) {
				holder = new ListItemHolder();
				convertView = mInflater.inflate(R.layout.view_key_item, null);
				holder.text1 = (TextView) convertView.findViewById(R.id.textView1);
				holder.text2 = (TextView) convertView.findViewById(R.id.textView2);
				holder.text3 = (TextView) convertView.findViewById(R.id.textView3);
				

				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}
            
			try {
				holder.text1.setText(AdminList.getJSONObject(position)
						.getString("name"));
				holder.text2.setText(AdminList.getJSONObject(position)
						.getString("phone"));
				// createtime is stored as yyyy-MM-dd HH:mm:ss, so its first 10 characters are the
				// yyyy-MM-dd part.
				String time = AdminList.getJSONObject(position)
						.getString("createtime").substring(0, 10);
				holder.text3.setText(time);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The listener is set again on every bind, so a reused view opens the position it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AdministratorListActivity.this,
							DataActivity.class);
					// 把id传给下一个activity
					i.putExtra("id", position);
					i.putExtra("Type", 3);					
					// Request code 1 sends the result through onActivityResult above.
					startActivityForResult(i, 1);

				}
			});
			
			return convertView;
		}
	}

	/**
	 * Caches one row's TextViews so getView can reuse them without calling findViewById again.
	 */
	public final class ListItemHolder {
		public TextView text1, text2, text3;
	
	}
}
