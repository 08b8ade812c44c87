/*
 * Holds the process-wide state in the one Application instance. onCreate stores that instance in a
 * static field that getMe returns, so getMe gives null until it has run. The user record and the
 * three lists are handed out by reference, so every screen fills and reads the same objects.
 */
package com.rentatec.fastkey;

import android.app.Application;

import com.rentatec.fastkey.data.BuildObj;
import com.rentatec.fastkey.data.LockObj;
import com.rentatec.fastkey.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the signed-in user and the lists that the sign-in loads, read by every
 * screen.
 */
public class SysApp extends Application {
	private static SysApp me = null;
	private UserInfo mUser = new UserInfo();
	private List<BuildObj> mBuilds = new ArrayList<BuildObj>();
	private List<LockObj> mDoorLocks = new ArrayList<LockObj>();
	private List<LockObj> mGetaLocks = new ArrayList<LockObj>();

	@Override
	public void onCreate() {
		super.onCreate();
		me = this;
	}

	public static SysApp getMe() {
		return me;
	}

	public UserInfo getUserInfo() {
		return mUser;
	}

	public List<BuildObj> getBuilds() {
		return mBuilds;
	}

	public List<LockObj> getDoorLocks() {
		return mDoorLocks;
	}

	public List<LockObj> getGetaLocks() {
		return mGetaLocks;
	}
}
