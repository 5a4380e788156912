/*
 * Status string plus a msg list of Data records whose thirteen string fields match TJData in
 * HomeTJ one for one, though the two types are not interchangeable.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

public class ListData {

	public String status;
	public List<Data> msg;

	public static class Data implements Serializable {
		public String Add_time;
		public String category_id;
		public String channel_id;
		public String exchange;
		public String f_sales_volumes;
		public String id;
		public String img_url;
		public String link_url;
		public String market_price;
		public String sell_price;
		public String stock_quantity;
		public String title;
		public String zhaiyao;
	}

}
