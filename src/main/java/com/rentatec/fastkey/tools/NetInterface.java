/*
 * Sends POST requests to ServerUrl, each on its own new thread, and passes the reply to the
 * caller's Handler. A successful reply arrives as a Message whose what is the request code and
 * whose obj is the parsed JSONObject. Any exception, including a reply that is not JSON, arrives
 * as Net_Exception_Error with the exception text as obj. Common adds the request code and a "vkey"
 * signature from getPostVerify to the caller's fields. GetVerCode and Login build their own fixed
 * parameter sets.
 */
package com.rentatec.fastkey.tools;

import android.os.Handler;
import android.os.Message;

import com.rentatec.fastkey.SysApp;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class NetInterface {
	
	/**
	 * Error codes lie in the 20095 to 20099 range, apart from the request codes, so one handler
	 * switch can tell replies from failures.
	 */
	public final static int Net_Get_Data_Error=20099;
	public final static int Net_Exception_Error=20095;
	public final static int Net_Submit_Data_Error=20096;
	public final static int Net_IO_Error=20097;
	public final static int Net_URL_Error=20098;
	
	public final static int Net_Interface_Init=100;

	public final static int Net_Accout_GetVerCode=181; //验证码
	public final static int Net_Accout_Login=182; //账号登录
	public final static int Net_Accout_RegisterCode=185; //注册验证码
	public final static int Net_Accout_Register=186; //账号注册
	
	public final static int Net_Lock_GetList=211; //锁列表
	public final static int Net_Build_GetList=212; //楼宇列表
	public final static int Net_Lock_AddOne=241; //添加锁
	public final static int Net_Lock_GetInfo=231; //锁详情
	public final static int Net_Lock_Edit=250; //编辑
	public final static int Net_Lock_Edit_Name=251; //修改锁名称
	public final static int Net_Lock_Building=245; //保存锁到楼宇
	public final static int Net_Lock_AddBuildDoor=246; //保存新的门到楼宇
	public final static int Net_Lock_SetOnePass=261; //设置临时密码 业主
	public final static int Net_Lock_Win=263; //唤醒
	public final static int Net_Lock_Delete=271; //删除锁
	public final static int Net_Lock_AddAdmin=281; //添加管理员
	public final static int Net_Lock_QueryPass=282; //查询密码
	public final static int Net_Lock_GetAllCard=283; //卡片
	public final static int Net_Lock_GetAllAdmin=284; //所有管理员
	public final static int Net_Lock_AlterAdminName=285; //更改名称
	public final static int Alter_Key_Name=286; //更改名称
	public final static int Delete_Admin=287; //删除管理员卡
	
	public final static int Net_Client_PhoneList=311; //获取用户类型1 - 2的手机密码
	public final static int Net_Client_CardList=312; //获取用户卡片列表
	public final static int Net_Client_PhoneCardList=313; //获取用户手机卡片列表
	public final static int Net_Client_CardInfo=331; //获取卡片详情
	public final static int Net_Client_UserInfo=332; //获取客户详情
	public final static int Net_Client_AlterCard=352; //卡片 绑定 或修改名字
	public final static int Net_Client_AlterPhone=351; //手机密码 激活或修改名字
	public final static int Net_Client_AddUser=337; //添加用户
	public final static int Net_Client_AddCard=342; //添加卡片
	public final static int Net_Delete_Key=371; //删除手机密码
	public final static int Net_Delete_Card=372; //删除手机卡片
	
	public final static int Email_Binding=456; //密码找回 邮箱绑定
	public final static int Net_Client_RefreshLogin=401; //刷新登录Activity
	public final static int Deviceid_Binding=501; //设备好绑定	
	
	public final static int Net_GetModel=1001;

	private static final String TAG="NetInterface";
	public final static String PublicServerUrl="https://api.example/f/Public/";
	/**
	 * The "fastkey.server" system property overrides the business endpoint; without it the default
	 * is used.
	 */
	public final static String ServerUrl=System.getProperty("fastkey.server", "https://api.example/f/business/");
	
	/**
	 * Hex digits in ascending order, so each index equals the digit's value.
	 */
	public final static char[] HexEnum = {'0', '1', '2', '3',
	'4', '5', '6', '7',
	'8', '9', 'A', 'B',
	'C', 'D', 'E', 'F'};
	
	private Handler _handler=null;
	public NetInterface(Handler pHandler) {
		_handler=pHandler;
	}
	
	/**
	 * Unlike a success message, obj here is a String, so handlers must check what before they cast
	 * obj.
	 */
	private void  sendErrorMsg(int msgCode,String msgStr){
		Message msg=new Message();
		msg.what=msgCode;
		msg.obj= msgStr;
		_handler.sendMessage(msg);
	}
	/**
	 * 数据提供程序
	 * @param Code
	 * @param datas
	 */	
	public synchronized void Common(final int Code,final Map<String, String> datas) {
		new Thread(new Runnable(){
			public void run() {
				try {
					Map<String, String> para =new HashMap<String, String>();
					para.put("code", String.valueOf(Code));
					// The caller's fields are added after "code", so a "code" key in datas would
					// replace it.
					para.putAll(datas);
					// The signature covers "code" and every caller field, and is computed before
					// "vkey" itself is added.
					para.put("vkey",getPostVerify(para));
					String restr =HttpClient.postFromHttpClient(ServerUrl, para);					
					JSONObject recRoot=new JSONObject(restr);					
					Message msg=new Message();
					msg.what=Code;
					msg.obj=recRoot;
					_handler.sendMessage(msg);
				}  catch (Exception e) {
					sendErrorMsg(Net_Exception_Error,e.toString());
				}
			}}
		).start();
    }	
	
	/**
	 * 获取验证码
	 * @param Code
	 * @param phone
	 */
	public void GetVerCode(final int Code,final String phone){
		new Thread(new Runnable(){
			public void run() {
				try {
					Map<String, String> para =new HashMap<String, String>();
					para.put("code", String.valueOf(Code));
					para.put("phone", phone);
					String restr =HttpClient.postFromHttpClient(ServerUrl, para);					
					JSONObject recRoot=new JSONObject(restr);					
					Message msg=new Message();
					msg.what=Code;
					msg.obj=recRoot;
					_handler.sendMessage(msg);
				}  catch (Exception e) {
					sendErrorMsg(Net_Exception_Error,e.toString());
				}
			}}
		).start();			
	}
	/**
	 * 登录
	 * @param user
	 * @param pass
	 */
	public void Login(final String user,final String pass){
		new Thread(new Runnable(){
			public void run() {
				try {
					Map<String, String> para =new HashMap<String, String>();
					para.put("code", String.valueOf(Net_Accout_Login));
					// Unix time in seconds.
					para.put("time", String.valueOf(System.currentTimeMillis()/1000));
					para.put("phone", user);
					// The password is sent as Encrypt.getMD5 of the text entered, never as the raw
					// text.
					para.put("captcha", Encrypt.getMD5(pass));					
					String restr =HttpClient.postFromHttpClient(ServerUrl, para);					
					JSONObject recRoot=new JSONObject(restr);					
					Message msg=new Message();
					msg.what=Net_Accout_Login ;
					msg.obj=recRoot;
					_handler.sendMessage(msg);
				}  catch (Exception e) {
					sendErrorMsg(Net_Exception_Error,e.toString());
				}
			}}
		).start();			
	}
	// 按键名排序拼接参数，再加上密码的MD5后取MD5作为校验值
	public static String getPostVerify(Map<String, String> params) {
		String tmpStr = "";
		if (params == null || params.isEmpty())
			return tmpStr;
		// The TreeMap orders keys with String.compareTo, so uppercase letters sort before
		// lowercase; a null key would throw inside the comparator.
		Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyComparator());
		sortMap.putAll(params);
		for (Map.Entry<String, String> entry : sortMap.entrySet()) {
			if (!ComUtils.StrIsEmpty(tmpStr))
				tmpStr += "&";
			tmpStr += entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue());
		}
		tmpStr = Encrypt.getMD5(tmpStr + Encrypt.getMD5(SysApp.getMe().getUserInfo().PassWord));
		return tmpStr;
	}

	public static class MapKeyComparator implements Comparator<String> {
		@Override
		public int compare(String str1, String str2) {
			return str1.compareTo(str2);
		}
	}
}
