/*
 * Shows two grids of square tiles, one for gate locks and one for buildings, drawn from the shared
 * lists in SysApp. Tapping a gate tile opens DoormanageActivity, and tapping a building tile opens
 * BuildActivity. The add button opens AddGetaBuildActivity. When it returns with result code 1,
 * only the table named in its "result" extra is redrawn. The refresh button redraws both tables
 * from the local lists.
 */
package com.rentatec.fastkey.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.data.BuildObj;
import com.rentatec.fastkey.data.LockObj;
import com.rentatec.fastkey.tools.ExitApplication;
import com.rentatec.fastkey.tools.NetInterface;

public class AdddoorActivity extends Activity {
	private Context context;
	private TableLayout gate_table, door_table;
	/**
	 * Usable row width: the screen width less a 20dp margin, split into four square tiles.
	 */
	private int width;
	private NetInterface mNetObj;
	private Intent mStarti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddoor);
		ExitApplication.getInstance().addActivity(this);
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		float scale = this.getResources().getDisplayMetrics().density;
		// Converts 20dp to pixels, rounded; at density 2.0 this is 40 px, so a 1080 px screen
		// leaves 1040 px and tiles of 260 px.
		width -= (int) (20 * scale + 0.5f);
		TextView layout_name = (TextView) findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.door_managestr));
		context = getApplicationContext();				
		gate_table = (TableLayout) findViewById(R.id.gate_table);
		door_table = (TableLayout) findViewById(R.id.door_table);
		
		door_tablelayout("gate");
		door_tablelayout("build");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 1 from AddGetaBuildActivity is handled, and that branch reads the extras, so
		// data must not be null there.
		switch (resultCode) {
		case 1:
			String result = data.getStringExtra("result");
			if (result.equals("gate"))
				door_tablelayout("gate");
			else {
				door_tablelayout("build");
			}
		}
	}

	// Fills the gate or building table with four items per row
	public void door_tablelayout(String type) {
		int number = 0;
		if (type.equals("gate")) {
			gate_table.removeAllViews();
			number = SysApp.getMe().getGetaLocks().size();
		} else {
			door_table.removeAllViews();
			number = SysApp.getMe().getBuilds().size();
		}

		// The loop runs line + 1 times and the last row gets number % 4 tiles; 9 items give rows
		// of 4, 4 and 1, while 8 items give two full rows and an empty third row.
		int line = number / 4;
		for (int rows = 0; rows <= line; rows++) {
			LinearLayout tableRow = new LinearLayout(this);
			int rank = 0;
			if (rows < line)
				rank = 4;
			else
				rank = number % 4;
			for (int cols = 0; cols < rank; cols++) {
				View convertView = LayoutInflater.from(this).inflate(
						R.layout.view_door_item, null);
				TextView text1 = (TextView) convertView
						.findViewById(R.id.textview1);
				TextView text2 = (TextView) convertView
						.findViewById(R.id.textview2);
				if (type.equals("gate")) {
					text1.setText(SysApp.getMe().getGetaLocks()
							.get(rows * 4 + cols).LockName);
					text2.setVisibility(View.GONE);
				} else {
					text1.setText(SysApp.getMe().getBuilds()
							.get(rows * 4 + cols).BuildName);
					text2.setText(SysApp.getMe().getBuilds()
							.get(rows * 4 + cols).seclock_num + "");

				}

				convertView
						.setLayoutParams(new LinearLayout.LayoutParams(
								width / 4, width / 4));
				// The list index is fixed here so the click listener opens the item this tile was
				// drawn for.
				final int id = rows * 4 + cols;
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (type.equals("gate")) {
							mStarti = new Intent(AdddoorActivity.this,
									DoormanageActivity.class);
							mStarti.putExtra("lock_id", SysApp.getMe()
									.getGetaLocks().get(id).ID);
							// Type 1 is the same value AddGetaBuildActivity stores as the category
							// of gate locks.
							mStarti.putExtra("Type", 1);
						} else {
							mStarti = new Intent(AdddoorActivity.this,
									BuildActivity.class);
							mStarti.putExtra("build_id", SysApp.getMe()
									.getBuilds().get(id).ID);
  							mStarti.putExtra("name", SysApp.getMe()
									.getBuilds().get(id).BuildName);
						}
						// A negative request code means no result comes back, so changed building
						// counts only show after refresh.
						startActivityForResult(mStarti, -1);
					}
				});
				tableRow.addView(convertView);
			}
			if (type.equals("gate"))
				gate_table.addView(tableRow);
			else
				door_table.addView(tableRow);
		}
	}

	public void ButtonClick(View v) {
		switch (v.getId()) {
		case R.id.adddoor_build:
			Intent it=new Intent(AdddoorActivity.this, AddGetaBuildActivity.class);
			startActivityForResult(it, 1);
			break;
		case R.id.return_bt:
			finish();
			break;
		case R.id.refresh_bt:
			door_tablelayout("gate");
			door_tablelayout("build");
			break;
		}
	}
}
