/*
 * Wraps Pattern.matches, which compiles regex on every call and must match the whole text.
 */
package com.zalnotix.xiangzhuapp.utils;

import java.util.regex.Pattern;

public class ExUtils {

	/**
	 * 正则校验
	 * @return text 不符合 regex 时返回 true
	 */
	public static boolean isEx(String text, String regex) {
		return !Pattern.matches(regex, text);
	}
}
