/*
 * Holds one lock parsed from a server JSON object; Build is the building ID that AddkeyActivity
 * compares with BuildObj.ID to group door locks by building. The JSON text is kept so getInfoStr
 * can pass the original record on.
 */
package com.rentatec.fastkey.data;

import com.rentatec.fastkey.tools.JsonGet;

import org.json.JSONObject;

public class LockObj {
	public int ID = 0; // 锁ID
	public int Build = 0;// 所属栋号
	public int Category = 0;//所属类别
	public int NumberID = 0;// 编号ID
	public String Time = "";// 激活时间
	public String LockName = "";// 锁名称
	public String keyval = "";// 密钥
	public String mInfoStr = ""; // Json Data Source

	public LockObj() {

	}

	public LockObj(JSONObject data) {
		mInfoStr = data.toString();
		ID = JsonGet.getInt(data, "lock_id");
		Build = JsonGet.getInt(data, "build_id");
		LockName = JsonGet.getUStr(data, "lname");
		Category = JsonGet.getInt(data, "category");
		NumberID = JsonGet.getInt(data, "number");
		keyval = JsonGet.getUStr(data, "keyval");
		Time = JsonGet.getUStr(data, "createtime");
	}

	public String getInfoStr() {
		return mInfoStr;
	}
}
