/*
 * Pages the user's key list from the server 20 rows at a time into the static keyjsonarray, which
 * DataActivity reads and rewrites by row index. getKeyList sends the current offset on a new
 * thread, and the reply is handled on mHandler. A reply with offset 0 replaces the array; others
 * append to it, and a page under 20 rows removes the footer. Scrolling to the footer while idle
 * sends message 2, which advances offset to count and fetches again. The refresh button resets
 * offset to 0 and re-adds the footer if it was removed.
 */
package com.rentatec.fastkey.listdata;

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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkey.R;
import com.rentatec.fastkey.SysApp;
import com.rentatec.fastkey.tools.JsonGet;
import com.rentatec.fastkey.tools.NetInterface;
import com.rentatec.fastkey.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeylistActivity extends Activity implements AbsListView.OnScrollListener{

	/**
	 * Shared with DataActivity, which indexes it by list position and may replace it; the adapter
	 * reads this field on every call, so a replaced array is picked up.
	 */
	public static JSONArray keyjsonarray=new JSONArray();
	private View moreView;
	private NetInterface mNetObj;
	private ListView listView;
	private KeyAdapter mKeyAdapter;
	private TextView layout_name;
	private TextView mAddrView;
	/**
	 * lastItem is the last visible position including the footer; offset is the first row of the
	 * next request; count is rows loaded, 0 until a non-empty page arrives, which keeps paging
	 * off.
	 */
	private int lastItem,offset=0,count=0;
	private CustomProgressDialog progressDialog=null;
	private String card;
	private EditText PhoneeditText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keylist);
		//设置软键盘始终是隐藏状态
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mNetObj=new NetInterface(mHandler);
		
		// Footer row inflated once and reused; it is removed when a short page arrives and
		// re-added on refresh.
		moreView = getLayoutInflater().inflate(R.layout.view_load, null);
		
	    layout_name=(TextView)findViewById(R.id.layout_name);
	    listView = (ListView)findViewById(R.id.listView1);
	    PhoneeditText = (EditText) findViewById(R.id.PhoneeditText);
		
		mKeyAdapter= new KeyAdapter(KeylistActivity.this);

		listView.addFooterView(moreView);
		listView.setAdapter(mKeyAdapter);
		listView.setOnScrollListener(this);
		
		getKeyList();
		
	}
	
	/**
	 * The offset is read when the worker thread runs, so it must be set before this call.
	 */
	private void getKeyList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> datas=new HashMap<String, String>();	 	
				datas.put("estate_account_id", String.valueOf(SysApp.getMe().getUserInfo().UID));
				datas.put("offset",String.valueOf(offset));
				datas.put("limit","20");
				mNetObj.Common(NetInterface.Net_Client_PhoneList,datas);
			}
		}).start();		
	}

	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			String errStr;
			try{
				switch(msg.what){	
				case NetInterface.Net_Client_PhoneList:  // 得到钥匙列表
					JSONObject recRoot1=(JSONObject)msg.obj;					
					if(JsonGet.getInt(recRoot1, "result")>0){
						JSONArray recData = recRoot1.getJSONArray("infos");
						// Offset 0 means a first load or refresh, so old rows are dropped rather
						// than duplicated.
						if(offset==0)keyjsonarray=new JSONArray();
						for(int i = 0;i< recData.length();i++){
							keyjsonarray.put( recData.getJSONObject(i));
						}
						// A short page marks the end, e.g. 45 keys arrive as 20, 20 and 5, and the
						// footer goes after the third.
						if(recData.length()<20){
							listView.removeFooterView(moreView);
						}
						// An empty page leaves count unchanged, so the next scroll to the footer
						// asks for the same offset again.
						if(recData.length()>0){
							moreView.setVisibility(View.GONE);
							count=mKeyAdapter.getCount();
						}
						mKeyAdapter.notifyDataSetChanged();
						if(progressDialog!=null)progressDialog.dismiss();
					}else{
						errStr=JsonGet.getUStr(recRoot1, "error");
						Toast.makeText(KeylistActivity.this,errStr, Toast.LENGTH_SHORT).show();
						if(progressDialog!=null)progressDialog.dismiss();
					}
					break;					
					
				// Sent by onScrollStateChanged. Moves offset past the rows already loaded, for
				// example from 0 to 20, then requests it; a failed page is asked for again.
				case 2:
					offset=count;
					getKeyList();				
					break;
						
					

				case NetInterface.Net_Exception_Error:
					Toast.makeText(KeylistActivity.this, R.string.str_error_network, Toast.LENGTH_SHORT).show();
					if(progressDialog!=null)progressDialog.dismiss();
					break;

				case NetInterface.Net_Submit_Data_Error:
					Toast.makeText(KeylistActivity.this, R.string.str_error_net_submit, Toast.LENGTH_SHORT).show();
					break;

				case NetInterface.Net_IO_Error:
					Toast.makeText(KeylistActivity.this, R.string.str_error_net_io, Toast.LENGTH_SHORT).show();
					break;

				case NetInterface.Net_URL_Error:
					Toast.makeText(KeylistActivity.this, R.string.str_error_net_url, Toast.LENGTH_SHORT).show();
					break;


				default:
					break;
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
				Toast.makeText(KeylistActivity.this, R.string.str_error_data_format, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
				listView.removeFooterView(moreView);
				if(progressDialog!=null)progressDialog.dismiss();
			}
		}
	};

	public void ButtonClick(View v){
		switch (v.getId()) { 
		case R.id.return_bt:
			finish();
			break;
		case R.id.refresh_bt:
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.refresh_data));
			progressDialog.show();
			offset=0;
			// Restores the footer if an earlier short page removed it, so paging can resume.
			if(listView.getFooterViewsCount()==0)listView.addFooterView(moreView);
			getKeyList();
			break;
		case R.id.add_key:
			Intent mStarti=new Intent(KeylistActivity.this,AddkeyActivity.class);
			startActivityForResult(mStarti, 1);
			break;
		}
	}

	public class KeyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public KeyAdapter(Context context) {  
			mInflater = LayoutInflater.from(context);  
		} 
		public int getCount() {
			return keyjsonarray.length();
		}

		public long getItemId(int position) {
			return 0;
		}

		public Object getItem(int index) {
			Object o = null;
			if(index < keyjsonarray.length()){
				try {
					o = keyjsonarray.get(index);
				} catch (JSONException e) {
				}
			}
			return o;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemHolder holder = null;
			if (convertView == null) {  
				holder=new ListItemHolder();  				
				convertView = mInflater.inflate(R.layout.view_key_item, null);
				holder.text1=(TextView)convertView.findViewById(R.id.textView1);
				holder.text2=(TextView)convertView.findViewById(R.id.textView2);
				holder.text3=(TextView)convertView.findViewById(R.id.textView3);
				convertView.setTag(holder);
			}else {  
				holder = (ListItemHolder)convertView.getTag(); 
			} 

			try {
				// Row text comes from the "phone" and "keys_name" fields; the casts throw if
				// either is not a string.
				holder.text1.setText((String) keyjsonarray.getJSONObject(position).get("phone"));
				holder.text3.setText((String) keyjsonarray.getJSONObject(position).get("keys_name"));

				int build_id=keyjsonarray.getJSONObject(position).getInt("build_id");
				String buildname="";
				// Maps build_id to a name by scanning the app's build list; no match leaves the
				// label empty.
				for(int i=0;i<SysApp.getMe().getBuilds().size();i++){
					if(SysApp.getMe().getBuilds().get(i).ID== build_id){
						buildname=SysApp.getMe().getBuilds().get(i).BuildName;
						break;
					}
				}
				holder.text2.setText(buildname);

			} catch (Exception e) {
				holder.text2.setText("大门");
			}
			convertView.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {
					//跳转至详情
					Intent i = new Intent(KeylistActivity.this,DataActivity.class);
					// The list position is passed as DataActivity's index into the same shared
					// array.
					i.putExtra("id",position);
					i.putExtra("Type", 2);
					startActivityForResult(i,1);
				}  
			});

			return convertView;  
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DataActivity returns 1 on every exit shown, and the shared array may have been edited or
		// replaced; count follows it, so the footer still loads the next page.
		if (resultCode == 1) {
			mKeyAdapter.notifyDataSetChanged();
			count=mKeyAdapter.getCount();
		}
	}
	public final class ListItemHolder {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public ImageView opbnt;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// E.g. first visible 15 and 6 visible gives 20, which equals count when 20 rows are loaded
		// and the footer at position 20 is on screen.
		lastItem = firstVisibleItem + visibleItemCount - 1 ;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the footer is visible once scrolling stops: load the next page
		if(count!=0&&lastItem == count && scrollState==SCROLL_STATE_IDLE){
			moreView.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(2);

		}

	}
}
