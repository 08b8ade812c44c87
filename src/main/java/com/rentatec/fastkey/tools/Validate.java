/*
 * Phone check: exactly 11 digits starting with 1; null fails.
 */
package com.rentatec.fastkey.tools;

public class Validate {
	/**
	 * 手机号码：以 1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1\\d{10}");
	}
}
