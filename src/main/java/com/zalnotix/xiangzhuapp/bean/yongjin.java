/*
 * Gson target for detail lists; each entry has a remark, a numeric value and a time.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.util.List;

/**
 * 积分 / 余额 / 佣金明细Bean
 */
public class yongjin {

	public List<Capitaff> msg;

	public static class Capitaff {
		public String remark;
		public double value;
		public String add_time;
	}
}
