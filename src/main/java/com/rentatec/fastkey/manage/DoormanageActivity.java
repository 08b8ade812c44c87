/*
 * Shows one lock, chosen by the "lock_id" and "Type" intent extras, and offers three actions.
 * Renaming opens a popup, and its submit button posts the new name through NetInterface. Reset and
 * change door start ChangedoorActivity with the lock's key and action "v" or "u". NetInterface
 * posts its results to mHandler on a worker thread, and the handler runs them on the main thread.
 * A successful rename updates the title, the matching cached LockObj and the popup, and each
 * failure code shows its own toast.
 */
package com.rentatec.fastkey.manage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.rentatec.fastkey.data.LockObj;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DoormanageActivity extends Activity {
	private PopupWindow menuPop;
	/**
	 * Defaults to 0 when the extra is absent; used both to find the lock in the list and as the
	 * lock_id sent to the server.
	 */
	private int lock_id=0;
	/**
	 * The value 6 selects the door-lock list from SysApp; any other value selects getGetaLocks.
	 */
	private int Type =0;
	private List<LockObj> mDoorLocks =null;
	private String DoorName;
	/**
	 * Set just before the rename request is sent and read when the reply arrives, so the handler
	 * applies the name from the latest submit.
	 */
	private String mNewName;
	private String keyval;	
	private NetInterface mNetObj;
	
	private TextView door_name;
	private TextView door_property;		
	/**
	 * Created when the activity is built on the main thread, so messages that NetInterface sends
	 * from its worker threads are handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NetInterface.Net_Exception_Error:
				Toast.makeText(DoormanageActivity.this,R.string.str_error_network, Toast.LENGTH_SHORT).show();
				break;
			// Rename reply; msg.obj is the JSONObject that NetInterface parsed from the server
			// response.
			case NetInterface.Net_Lock_Edit_Name: { //更名
					String errStr = null;
					JSONObject recRoot = (JSONObject) msg.obj;
					int result = JsonGet.getInt(recRoot, "result");
					// A missing or null "result" reads as 0 through JsonGet.getInt and counts as
					// an error; the "error" text is shown as given.
					if (result <= 0) { // 错误
						errStr = JsonGet.getUStr(recRoot, "error");
						Toast.makeText(DoormanageActivity.this,errStr, Toast.LENGTH_SHORT).show();
					} else {
						door_name.setText(mNewName);
						// Every entry whose ID matches gets the new name, so lists that read these
						// LockObj entries show it.
						for (LockObj lock : mDoorLocks)
							if (lock.ID == lock_id) lock.LockName = mNewName;
						// menuPop exists here because a rename request is only sent from the
						// popup's submit button.
						if (menuPop.isShowing()) menuPop.dismiss();
					}
				}
				break;
			case NetInterface.Net_Submit_Data_Error:
				Toast.makeText(DoormanageActivity.this,R.string.str_error_net_submit, Toast.LENGTH_SHORT).show();
				break;
			case NetInterface.Net_IO_Error:
				Toast.makeText(DoormanageActivity.this,R.string.str_error_net_io, Toast.LENGTH_SHORT).show();
				break;
			case NetInterface.Net_URL_Error:
				Toast.makeText(DoormanageActivity.this,R.string.str_error_net_url, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
	      }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doormanage);
		mNetObj=new NetInterface(mHandler);		
		TextView layout_name=(TextView)findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.access_information)); 
		LinearLayout refresh_bt=(LinearLayout)findViewById(R.id.refresh_bt);		
		refresh_bt.setVisibility(View.INVISIBLE);

		Intent intent = this.getIntent();
		lock_id=intent.getIntExtra("lock_id", 0);
		Type=intent.getIntExtra("Type", 0);
		door_name=(TextView)findViewById(R.id.door_name);
		door_property=(TextView)findViewById(R.id.door_property);
						
		// Picks which SysApp list holds the lock; the rename handler later edits entries of this
		// same list.
		if (Type==6) {
			mDoorLocks = SysApp.getMe().getDoorLocks();
        }else {
			mDoorLocks = SysApp.getMe().getGetaLocks();
		}

		// The loop has no break, so the last matching entry wins; if none matches, DoorName and
		// keyval stay null and the title is set to null.
		for(int i =0;i < mDoorLocks.size();i++){
			if (mDoorLocks.get(i).ID==lock_id){
				DoorName=mDoorLocks.get(i).LockName;
				keyval=mDoorLocks.get(i).keyval;
			}
		}		
		door_name.setText(DoorName);		
	}
	//修改窗口透明度
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	public void ButtonClick(View v) { 
		Intent intent=null;
		switch (v.getId()) {
		//返回
		case R.id.return_bt:
			this.finish();
			break;
		//修改名称		
		case R.id.alter_name:	
			//设置透明度为0.5
			backgroundAlpha(0.5f);
			LayoutInflater inflater =LayoutInflater.from(DoormanageActivity.this);  
			View view= inflater.inflate(R.layout.view_alter, null);  			
			final EditText namestr = (EditText)view.findViewById(R.id.namestr);
			// The field starts with the current title, and the submit check below compares against
			// that title.
			namestr.setText(door_name.getText().toString());
			namestr.requestFocus();
			final Button Submitbutton = (Button) view.findViewById(R.id.Submitbutton);
			Submitbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					// An unchanged name sends nothing and leaves the popup open; the popup closes
					// only after a successful reply.
					if (!door_name.getText().toString().equals(namestr.getText().toString())) {
						mNewName = namestr.getText().toString();
						Map<String, String> datas = new HashMap<String, String>();
						// Only the business fields go here; NetInterface.Common adds "code" and
						// the "vkey" signature.
						datas.put("estate_account_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
						datas.put("lock_id", String.valueOf(lock_id));
						datas.put("lock_name", mNewName);
						mNetObj.Common(NetInterface.Net_Lock_Edit_Name, datas);
					}
				}
			});
			int ww = (int) getResources().getDimension(R.dimen.three_hundreddp);
			menuPop = new PopupWindow(view, ww,ViewGroup.LayoutParams.WRAP_CONTENT, false);
			//设置pop背景
			ColorDrawable dw = new ColorDrawable(0xff333333);  
			menuPop.setBackgroundDrawable(dw);
			menuPop.setOutsideTouchable(true); 
			menuPop.update();
			// Made focusable after construction so the EditText can take keyboard input, and
			// outside touches can dismiss it.
			menuPop.setFocusable(true);
			int[] location = new int[2];
			// 获得v在整个屏幕的位置
			v.getLocationOnScreen(location);
			int n = (int) getResources().getDimension(R.dimen.fivedp);
			// Places the popup five dp below the bottom edge of the tapped button.
			int nY = location[1] + v.getHeight()+n;
			int width = getWindowManager().getDefaultDisplay().getWidth();
			menuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					//设置窗口默认透明度为1
					backgroundAlpha(1f);
					menuPop.dismiss();
				}
			});
			// With RIGHT gravity the x offset is measured from the right edge, so (width - ww)/2
			// centres it; for example, width 1080 and ww 900 give a 90 px gap on both sides.
			menuPop.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, (width - ww)/2, nY);
			break;
		//重置
		case R.id.reset_door:
			// Action "v" makes ChangedoorActivity show the reset hint and, on success, the
			// Reset_success toast.
			intent=new Intent(DoormanageActivity.this, ChangedoorActivity.class);
			intent.putExtra("key", keyval);
			intent.putExtra("action", "v");
			startActivity(intent);			
			break;	
		//改门
		case R.id.change_door:
			// Action "u" makes ChangedoorActivity show the deploying hint and, on success, the
			// successful_configuration toast.
			intent=new Intent(DoormanageActivity.this, ChangedoorActivity.class);
			intent.putExtra("key", keyval);
			intent.putExtra("action", "u");
			startActivity(intent);	
			break;	
		default:
			break;
		}	      
	  }
}
