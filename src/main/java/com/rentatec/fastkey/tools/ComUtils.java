/*
 * Stateless text and time helpers.
 */
package com.rentatec.fastkey.tools;

import java.util.Date;

public class ComUtils {
	public static boolean StrIsEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 把文本中的 \\u 加四位十六进制转为字符，其余不变
	 */
	public static String unicodeToString(String str) {
		if (str == null)
			return "";
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sb.append(str.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * 时间戳文本转为日期；isSecond 为 false 时按毫秒计
	 */
	public static Date strToDate(String time, boolean isSecond) {
		// Throws on null or non-numeric text. With isSecond true, "5" gives 5000 ms.
		long t = Long.parseLong(time.trim());
		return new Date(isSecond ? t * 1000 : t);
	}
}
