/*
 * Wraps a msg list of indent records carrying order numbers, prices and quantities; unlike most
 * sibling wrappers it has no status field.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单Bean
 */
public class Indents {

	public List<indent> msg;

	// 订单类

	public static class indent implements Serializable {

		public String goods_title;
		public String id;
		public String img_url;
		public String order_no;
		public String quantity;
		public String real_price;
		public String stock_quantity;
		public String spec_text;
		public String status;

		@Override
		public String toString() {
			return "indent [goods_title=" + goods_title + ", id=" + id + ", img_url=" + img_url + ", order_no="
					+ order_no + ", quantity=" + quantity + ", real_price=" + real_price + ", stock_quantity="
					+ stock_quantity + ", spec_text=" + spec_text + ", status=" + status + "]";
		}

	}




}
