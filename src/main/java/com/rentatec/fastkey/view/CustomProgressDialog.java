/*
 * Adds no behaviour to ProgressDialog. createDialog only calls the constructor, so both ways give
 * the same dialog.
 */
package com.rentatec.fastkey.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The busy dialog shown while a list is fetched again.
 */
public class CustomProgressDialog extends ProgressDialog {
	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}
}
