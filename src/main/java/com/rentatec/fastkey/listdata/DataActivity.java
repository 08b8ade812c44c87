/*
 * Shows one entry from a list held in another activity's static JSONArray, chosen by the "id"
 * index and the "Type" extra (2 picks the key list, any other value the admin list), and lets the
 * user rename or delete it on the server. Button clicks post Runnables to mHandler that build a
 * form map from datajson and pass it to NetInterface.Common. NetInterface is built with mHandler,
 * whose cases take the parsed JSONObject reply from msg.obj. On success a rename edits the shared
 * array in place and a delete replaces the array with a copy lacking the entry. The delete,
 * return-button and back-key paths all set result code 1 before finishing.
 */
package com.rentatec.fastkey.listdata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.administrator.AdministratorListActivity;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends Activity {
	
	/**
	 * The selected entry, fetched from the shared array in onCreate; both Runnables read its
	 * server ids from it, so it must be set before either runs.
	 */
	private JSONObject datajson = null;
	private LinearLayout refresh_data;
	private NetInterface mNetObj;
	/**
	 * Row index into the shared array, taken once from the intent with default 0; the delete cases
	 * copy every row except this one.
	 */
	private int id;
	private int Type;
	private TextView name,time;
	/**
	 * Name typed in the popup, set just before maltername is posted and read again when the rename
	 * reply is written back.
	 */
	private String namestr;
	/**
	 * Built anew on each alter_name click; only a successful rename reply dismisses it from code.
	 */
	private PopupWindow menuPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data);
		mNetObj=new NetInterface(mHandler);
		TextView layout_name=(TextView)findViewById(R.id.layout_name);
		LinearLayout refresh_bt=(LinearLayout)findViewById(R.id.refresh_bt);
		refresh_bt.setVisibility(View.INVISIBLE);
		Intent intent=getIntent();
		Type=intent.getIntExtra("Type", 0);
		id=intent.getIntExtra("id", 0);
		name=(TextView)findViewById(R.id.name);
		time=(TextView)findViewById(R.id.time);
		try {
			if(Type==2){
				layout_name.setText(getResources().getString(R.string.key_information));
				// KeylistActivity fills this array and passes the clicked row position as id; an
				// out-of-range index throws JSONException, which is caught below, leaving datajson
				// null and the labels empty.
				datajson=KeylistActivity.keyjsonarray.getJSONObject(id);
				name.setText(datajson.getString("keys_name"));
				time.setText(datajson.getString("get_time"));
			}else{
				layout_name.setText(getResources().getString(R.string.admin_information));
				datajson=AdministratorListActivity.AdminList.getJSONObject(id);
				name.setText(datajson.getString("name"));
				time.setText(datajson.getString("createtime"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
	}

	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			String errStr;
			switch(msg.what){
			case NetInterface.Delete_Admin:  //删除管理员
				JSONObject recRoot287=(JSONObject)msg.obj;
				// A "result" above 0 means success; otherwise the server's "error" text is shown
				// in a toast.
				if(JsonGet.getInt(recRoot287, "result")>0){	
					// Rebuilds the list without row id, e.g. length 3 and id 1 gives a new array
					// holding old rows 0 and 2, then swaps the static reference so the list screen
					// sees it.
					JSONArray Adminjson=new JSONArray();
					for(int i=0;i<AdministratorListActivity.AdminList.length();i++){
						if(i!=id){
							try {
								Adminjson.put(AdministratorListActivity.AdminList.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				    AdministratorListActivity.AdminList=Adminjson;
					Intent resultIntent287 = new Intent();
					setResult(1, resultIntent287);
					finish();
				}else{
					errStr=JsonGet.getUStr(recRoot287, "error");
					Toast.makeText(DataActivity.this,errStr, Toast.LENGTH_SHORT).show();
				}	
				break;
			case NetInterface.Net_Lock_AlterAdminName:  //修改管理员名称
				JSONObject recRoot285=(JSONObject)msg.obj;
				if(JsonGet.getInt(recRoot285, "result")>0){	
					try {
						// Editing the shared object in place lets the list show the new name when
						// this screen returns.
						AdministratorListActivity.AdminList.getJSONObject(id).put("name", namestr);
						name.setText(namestr);
						// menuPop was created in the alter_name click before maltername was
						// posted, so it is set by the time this reply arrives.
						if (menuPop.isShowing()) {
							menuPop.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					errStr=JsonGet.getUStr(recRoot285, "error");
					Toast.makeText(DataActivity.this,errStr, Toast.LENGTH_SHORT).show();
				}	
				break;
			case NetInterface.Net_Delete_Key:  //删除钥匙
				JSONObject recRoot371=(JSONObject)msg.obj;
				if(JsonGet.getInt(recRoot371, "result")>0){	
					JSONArray keyjson=new JSONArray();
					for(int i=0;i<KeylistActivity.keyjsonarray.length();i++){
						if(i!=id){
							try {
								keyjson.put(KeylistActivity.keyjsonarray.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					KeylistActivity.keyjsonarray=keyjson;
					Intent resultIntent371 = new Intent();
					setResult(1, resultIntent371);
					finish();
				}else{
					errStr=JsonGet.getUStr(recRoot371, "error");
					Toast.makeText(DataActivity.this,errStr, Toast.LENGTH_SHORT).show();
				}	
				break;
			case NetInterface.Alter_Key_Name:  //修改钥匙名称
				JSONObject recRoot286=(JSONObject)msg.obj;
				if(JsonGet.getInt(recRoot286, "result")>0){	
					try {
						KeylistActivity.keyjsonarray.getJSONObject(id).put("keys_name", namestr);
						name.setText(namestr);
						if (menuPop.isShowing()) {
							menuPop.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					errStr=JsonGet.getUStr(recRoot286, "error");
					Toast.makeText(DataActivity.this,errStr, Toast.LENGTH_SHORT).show();
				}	
				break;
			case NetInterface.Net_Exception_Error:
				Toast.makeText(DataActivity.this, R.string.str_error_network, Toast.LENGTH_SHORT).show();
				break;

			case NetInterface.Net_Submit_Data_Error:
				Toast.makeText(DataActivity.this, R.string.str_error_net_submit, Toast.LENGTH_SHORT).show();
				break;

			case NetInterface.Net_IO_Error:
				Toast.makeText(DataActivity.this, R.string.str_error_net_io, Toast.LENGTH_SHORT).show();
				break;

			case NetInterface.Net_URL_Error:
				Toast.makeText(DataActivity.this, R.string.str_error_net_url, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the logged-in UID plus the entry's id: customer_keys_id for a key, or the entry's
	 * estate_account_id as account_id for an admin; the matching reply case removes the row
	 * locally.
	 */
	Runnable deletedata=new Runnable() {
		@Override
		public void run() {
			Map<String,String> datas=new HashMap<String, String>();	 	
			datas.put("estate_account_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
		    try {
		    	if(Type==2){
		    		datas.put("customer_keys_id", String.valueOf(datajson.getInt("customer_keys_id")));
		    		mNetObj.Common(NetInterface.Net_Delete_Key,datas);
		    	}else{
		    		datas.put("account_id", datajson.getString("estate_account_id"));
		    		mNetObj.Common(NetInterface.Delete_Admin,datas);	
		    	}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Same request shape as deletedata with the new name added; here the key id is read as a
	 * string rather than an int.
	 */
	Runnable maltername=new Runnable() {
		@Override
		public void run() {
			Map<String,String> datas=new HashMap<String, String>();	 	
			datas.put("estate_account_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
			datas.put("name", namestr);
		    try {
				if(Type==2){
					datas.put("customer_keys_id", datajson.getString("customer_keys_id"));
					mNetObj.Common(NetInterface.Alter_Key_Name,datas);
				}else{
					datas.put("account_id", datajson.getString("estate_account_id"));
					mNetObj.Common(NetInterface.Net_Lock_AlterAdminName,datas);	
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Sets the alpha of the whole activity window; 0.5 dims it while the rename popup is open and
	 * the dismiss listener restores 1.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	public void ButtonClick(View v){
		switch(v.getId()){
		case R.id.delete_data:
			mHandler.post(deletedata);
			break;
		case R.id.alter_name:
			backgroundAlpha(0.5f);
			final View view = LayoutInflater.from(this).inflate(R.layout.view_alter, null);
			final EditText datanamestr = (EditText) view.findViewById(R.id.namestr);
			datanamestr.setText(name.getText().toString());
			datanamestr.requestFocus();
			Button Submitbutton = (Button) view.findViewById(R.id.Submitbutton);
			Submitbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A request is sent only if the text differs from the shown name; an unchanged
					// name leaves the popup open and sends nothing.
					if(!name.getText().toString().equals(datanamestr.getText().toString())){
						namestr=datanamestr.getText().toString();
						mHandler.post(maltername);
					}
				}
			});
			
			// Popup width comes from a dimension resource; with RIGHT gravity the x offset
			// (width-popW)/2 centres it, e.g. a 1080 px screen and 900 px popup gives 90 px from
			// the right edge and so 90 px from the left.
			int popW = (int)getResources().getDimension(R.dimen.three_hundreddp);
			menuPop = new PopupWindow(view,popW, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			ColorDrawable dw = new ColorDrawable(0xff333333);
			menuPop.setBackgroundDrawable(dw);
			// Together with the background drawable, outside touches can dismiss the popup, which
			// runs the dismiss listener.
			menuPop.setOutsideTouchable(true);
			menuPop.update();
			menuPop.setFocusable(true); 
			
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int nX = (int)getResources().getDimension(R.dimen.fivedp);
			// Places the popup top one fivedp gap below the bottom of the clicked button.
			int nY = location[1] + v.getHeight() + nX;
			WindowManager wm = getWindowManager(); 
			int width = wm.getDefaultDisplay().getWidth();
			menuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
					menuPop.dismiss();
				}
			});
			menuPop.showAtLocation(v, Gravity.RIGHT|Gravity.TOP, (width-popW)/2, nY);
			break;
		case R.id.return_bt:
			Intent resultIntent = new Intent();
			setResult(1, resultIntent);
			finish();	
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press finishes with result 1; the method returns false
		// in all cases.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent resultIntent = new Intent();
			setResult(1, resultIntent);
			finish();
		}
		return false;
	}

}
