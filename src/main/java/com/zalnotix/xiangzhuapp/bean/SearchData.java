/*
 * Status string plus a msg list of SData records, each with seven string fields.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果数据Bean
 */
public class SearchData {
	public String status;
	public List<SData> msg;

	public static class SData implements Serializable {
		public String Add_time;
		public String id;
		public String img_url;
		public String stock_quantity;
		public String sell_price;
		public String title;
		public String zhaiyao;

	}
}
