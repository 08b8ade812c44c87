/*
 * Holds the logged-in estate account, filled by setInfo from the server's account JSON, whose text
 * is kept for getInfoStr.
 */
package com.rentatec.fastkey.data;

import com.rentatec.fastkey.tools.JsonGet;

import org.json.JSONObject;

public class UserInfo {
	public int UID = 0;
	public String Model = "";
	public String pushing_content = "";
	public String Account = "";//帐号
	private String mInfoStr = "";
	public String PassWord = "";
	public int Eid = 0;//所属estatesID
	private int LoginNum = 0;
	public String Estate = ""; //所属小区
	public String Address = "";
    public int PhoneCardNum = 0;//人数
    public int AccountNum = 0;//帐号数量
    public int Gate = 0;//门禁
    public int DoorNum = 0;//栋数
    public String deviceid = "";

	/**
	 * Only the fields assigned below are refreshed; Model, pushing_content, Account, PassWord,
	 * LoginNum and deviceid keep whatever they held before. UID is what AddkeyActivity sends as
	 * estate_account_id.
	 */
	public void setInfo(JSONObject data) {
		mInfoStr = data.toString();
        UID = JsonGet.getInt(data, "estate_account_id");
        Eid = JsonGet.getInt(data, "estates_id");
        Gate = JsonGet.getInt(data, "firlock_num");
        DoorNum = JsonGet.getInt(data, "build_num");
        AccountNum = JsonGet.getInt(data, "b_num");
        PhoneCardNum = JsonGet.getInt(data, "customer_keys_id");
        Estate = JsonGet.getStr(data, "name");
        Address = JsonGet.getStr(data, "address");
	}

	public String getInfoStr() {
		return mInfoStr;
	}
}
