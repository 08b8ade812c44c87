/*
 * Lists the locks of one building, chosen by the build_id extra, by filtering the shared SysApp
 * door-lock list into mDoorLocks. BuildAdapter reads mDoorLocks directly to draw each row, and a
 * tapped row opens DoormanageActivity with Type 6. Adding a lock opens AddBuildDoorActivity. A
 * RESULT_OK return rebuilds mDoorLocks from the shared list and notifies the adapter. The refresh
 * button runs the same rebuild by calling onActivityResult directly.
 */
package com.rentatec.fastkey.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.data.LockObj;
import com.rentatec.fastkey.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BuildActivity extends Activity {
	private ListView listView;
	private int build_id = 0;
	private BuildAdapter mBuildAdapter;
	private TextView layout_name;
	/**
	 * Holds only the shared locks whose Build equals build_id; the adapter reads this field on
	 * every call, so assigning a new list is picked up after notifyDataSetChanged.
	 */
	private List<LockObj> mDoorLocks = new ArrayList<LockObj>();
	private String name;
	private CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		layout_name = (TextView) findViewById(R.id.layout_name);
		listView = (ListView) findViewById(R.id.listView1);
		Intent intent = getIntent();
		build_id = intent.getIntExtra("build_id", 0);
		name = intent.getStringExtra("name");

		// The building name from the intent is put into the door_lock format string for the title.
		layout_name.setText(String.format(getResources().getString(R.string.door_lock), name));

		for (int i=0; i<SysApp.getMe().getDoorLocks().size(); i++)
		{
			if (SysApp.getMe().getDoorLocks().get(i).Build == build_id)
				mDoorLocks.add(SysApp.getMe().getDoorLocks().get(i));
		}
		mBuildAdapter = new BuildAdapter(BuildActivity.this);
		listView.setAdapter(mBuildAdapter);
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.return_bt:
			finish();
			break;
		case R.id.addbuild_door:
			Intent i=new Intent(this, AddBuildDoorActivity.class);
			i.putExtra("build_id", build_id);
			i.putExtra("name", name);
			// AddBuildDoorActivity ends with RESULT_OK after a successful add, which triggers the
			// rebuild below.
			startActivityForResult(i, 1);
			break;
		case R.id.refresh_bt:
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.refresh_data));
			progressDialog.show();
			// builds the list again from the shared door-lock list, as after an add
			onActivityResult(1, RESULT_OK, null);
			// The rebuild above runs at once on this thread, so the dialog is dismissed right
			// after it is shown.
			progressDialog.dismiss();
			break;
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (resultCode)
    	{
    	// Any request code with RESULT_OK rebuilds the list; data is never read, which lets
    	// refresh pass null.
    	case RESULT_OK:
    		mDoorLocks = new ArrayList<LockObj>();
    		for (int i=0; i<SysApp.getMe().getDoorLocks().size(); i++)
    		{
    			if (SysApp.getMe().getDoorLocks().get(i).Build == build_id)
    				mDoorLocks.add(SysApp.getMe().getDoorLocks().get(i));
    		}
    		mBuildAdapter.notifyDataSetChanged();
    		break;
    		
    	default:
    			break;
    	} 
	}
    
	public class BuildAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public BuildAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mDoorLocks.size();
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public Object getItem(int index) {
			if (index < mDoorLocks.size())
				return mDoorLocks.get(index);
			else
			return null;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemHolder holder;
			// Inflates a row only when no recycled view is given; a recycled row reuses its
			// ListItemHolder from the tag.
			if (convertView == null) {
				holder = new ListItemHolder();
				convertView = mInflater.inflate(R.layout.view_build_item, null);
				holder.text1 = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.text2 = (TextView) convertView
				.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else
				holder = (ListItemHolder) convertView.getTag();
			holder.text1.setText(mDoorLocks.get(position).LockName);//鎖
			holder.text2.setText(mDoorLocks.get(position).Time);
			// The listener is set again on each bind, so a recycled row opens the lock at its
			// current position.
			convertView.setOnClickListener(new TextView.OnClickListener(){
				public void onClick(View v) {
								Intent i=new Intent(BuildActivity.this, DoormanageActivity.class);
								i.putExtra("lock_id", mDoorLocks.get(position).ID);
								// Type 6 is the same value AddBuildDoorActivity stores as the
								// category of building locks.
								i.putExtra("Type", 6);
								startActivity(i);
				} });
			return convertView;
		}
	}
    /**
     * getView fills only text1 and text2; opbnt and text3 are never set there.
     */
    public final class ListItemHolder {  
        public TextView text1;  
        public ImageView opbnt;
        public TextView text2;  
        public TextView text3;
    }  
}
