/*
 * Wraps the app's default SharedPreferences as a string store and records the screen's display
 * metrics in public fields when constructed. Every saveData overload converts its value to text
 * first, so ints, booleans and floats come back through getData as strings for the caller to
 * parse.
 */
package com.rentatec.fastkey.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.rentatec.fastkey.tools.ComUtils;
import com.rentatec.fastkey.tools.Encrypt;

public class AppConfig {
	private Context mContext = null;
	private SharedPreferences mSharePre = null;
	private final String DESKEY = "fasekey";
	private final String CONFIG_FNAME = "appcon.dat";
	public int DesktopW = 0;
	public int DesktopH = 0;
	public float Density = 0;
	public int DensityDpi = 0;
	public float Xdpi = 0;
	public float Ydpi = 0;
	public String DeviceMAC = null;

	public static final int ADD_CARD_WHAT = 100001; // 增加住户卡

	public static final int ADD_DOOR_WHAT = 100002; // 增加住户门

	public static final int SCAN_QR_RESULT = 110001;

	public static final int AP_DOWN_OVER = 110002; // AP 下载完成

	/**
	 * Metrics are read once here, so these fields keep the values from construction time.
	 */
	public AppConfig(Context context) {
		mContext = context;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mSharePre = PreferenceManager.getDefaultSharedPreferences(mContext);
		DesktopW = dm.widthPixels;
		DesktopH = dm.heightPixels;
		Density = dm.density;
		DensityDpi = dm.densityDpi;
		Xdpi = dm.xdpi;
		Ydpi = dm.ydpi;
	}

	public void saveData(String key, String val) {
		if (mSharePre != null) {
			SharedPreferences.Editor editor = mSharePre.edit();
			editor.putString(key, val);
			// commit writes synchronously on the calling thread; when there is no preferences
			// object the value is silently dropped.
			editor.commit();
		}

	}

	public void saveData(String key, int val) {
		saveData(key, String.valueOf(val));
	}

	public void saveData(String key, boolean val) {
		saveData(key, String.valueOf(val));
	}

	public void saveData(String key, float val) {
		saveData(key, String.valueOf(val));
	}

	/**
	 * Returns "" both for a key that ComUtils.StrIsEmpty rejects and for a key never saved, so
	 * callers cannot tell the two apart.
	 */
	public String getData(String key) {
		String reStr = "";
		if (!ComUtils.StrIsEmpty(key)) {
			if (mSharePre != null) {
				reStr = mSharePre.getString(key, "");
			}
		}
		return reStr;
	}

	public String getDESKey() {
		return Encrypt.getMD5(DESKEY);
	}

	/**
	 * Clears every entry in the default preferences, not only keys written through saveData.
	 */
	public void emptydata() {
		mSharePre.edit().clear().commit();
	}
}
