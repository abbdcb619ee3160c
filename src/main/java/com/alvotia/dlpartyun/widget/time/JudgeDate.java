/*
 * Checks that a whole string is a real date in a given SimpleDateFormat pattern.
 */
package com.alvotia.dlpartyun.widget.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	/**
	 * Empty or null input is false. Non-lenient parsing rejects impossible dates such as
	 * "2023-02-30". Requiring the parse position to reach the end rejects trailing text, such as
	 * "2024-01-01x" for "yyyy-MM-dd". The ParsePosition overload returns null on failure instead
	 * of throwing.
	 */
	public static boolean isDate(String date, String pattern) {
		if (date == null || date.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			ParsePosition pos = new ParsePosition(0);
			return format.parse(date, pos) != null && pos.getIndex() == date.length();
		} catch (Exception e) {
			return false;
		}
	}
}
