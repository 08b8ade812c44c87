/*
 * Holds one building parsed from a server JSON object and keeps that JSON as text; the lock count
 * is read from a key named after an SQL count expression, and setnum can overwrite it.
 */
package com.rentatec.fastkey.data;

import com.rentatec.fastkey.tools.JsonGet;

import org.json.JSONObject;

public class BuildObj {
	public int ID = 0;// 栋号ID
	public int seclock_num = 0;//该栋锁数量
	public String BuildName = "";// 栋号名称
	public String mInfoStr = "";

	public BuildObj() {

	}

	public BuildObj(JSONObject data) {
		mInfoStr = data.toString();
		ID = JsonGet.getInt(data, "build_id");
		BuildName = JsonGet.getUStr(data, "name");
		seclock_num = JsonGet.getInt(data, "count(l.lock_id)");
	}
	
	public void setnum(int num){
		seclock_num = num;
	}

	public String getBuildObjStr() {
		return mInfoStr;
	}
}
