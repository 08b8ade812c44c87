/*
 * Static readers for JSON fields that never throw. A missing or JSON-null key gives "" or 0. Any
 * JSONException, such as a value that is not a number for getInt, is printed, and the default is
 * returned.
 */
package com.rentatec.fastkey.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGet {	
	/**
	 * 获取json对象的字符串
	 */
    public static String getStr(JSONObject data,String key){
    	String tmpStr="";
    	try {			
    		if(data.isNull(key))
    			tmpStr="";
    		else
    			tmpStr=data.getString(key);			
		} catch (JSONException e){
			System.out.print(e.toString());
			e.printStackTrace();
		}
		return tmpStr;
    }
	/**
	 * 获取json对象的字符串（unicode转换）
	 */
    public static String getUStr(JSONObject data,String key){
    	String tmpStr="";
    	try {			
    		if(data.isNull(key))
    			tmpStr="";
    		else
    			tmpStr=ComUtils.unicodeToString(data.getString(key));
		} catch (JSONException e){
			System.out.print(e.toString());
			e.printStackTrace();
		}
		return tmpStr;
    }
    /**
	 * 获取json对象的数字
	 */
	public static int getInt(JSONObject data, String key) {
		int result=0;
    	try {			
    		// Because 0 is also the default, a stored 0 cannot be told apart from an absent key;
    		// DoormanageActivity treats both as an error.
    		if(data.isNull(key))
    			result= 0;
    		else
    			result= data.getInt(key);			
		} catch (JSONException e){
			System.out.print(e.toString());
			e.printStackTrace();
		}
		return result;        	
    }	
}
