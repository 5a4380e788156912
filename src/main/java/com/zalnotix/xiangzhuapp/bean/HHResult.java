/*
 * Gson target whose msg field holds a list of HHData entries.
 */
package com.zalnotix.xiangzhuapp.bean;

import com.zalnotix.xiangzhuapp.activity.HHData;

import java.util.List;

/**
 * 会员套餐列表Bean
 */
public class HHResult {

	public List<HHData> msg;
}
