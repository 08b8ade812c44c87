/*
 * A single shared registry that screens add themselves to in onCreate; the list only grows here.
 */
package com.rentatec.fastkey.tools;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the screens that register themselves, in the order they opened.
 */
public class ExitApplication {
	private static ExitApplication instance = new ExitApplication();
	/**
	 * LinkedList keeps the order of adding; a screen added twice appears twice.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
