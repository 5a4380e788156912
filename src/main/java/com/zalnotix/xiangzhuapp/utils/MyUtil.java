/*
 * Builds the pull-to-refresh label from the current time as month-day and 24-hour hour:minute,
 * with no year.
 */
package com.zalnotix.xiangzhuapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUtil {

	/**
	 * 下拉刷新的“最后更新”时间
	 */
	public static String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return "最后更新：" + format.format(new Date());
	}
}
