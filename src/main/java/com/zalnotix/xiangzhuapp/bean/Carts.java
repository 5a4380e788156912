/*
 * Gson target for the cart reply; msg holds the rows that StopingJfActivity shows and ticks.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车Bean
 */
public class Carts {

	public List<Cart> msg;

	/**
	 * Serializable because the ticked carts are passed to the order screen inside a Bundle.
	 */
	public static class Cart implements Serializable {
		// 购物车记录id
		public String id;
		// 商品id
		public String article_id;
		public String img_url;
		public String title;
		public String zhaiyao;
		public String sell_price;
		public String count;
		// 0 现金商品，1 积分商品
		public int isMoney;

		public String getImg_url() {
			return img_url;
		}

		public String getTitle() {
			return title;
		}

		public String getZhaiyao() {
			return zhaiyao;
		}

		public String getSell_price() {
			return sell_price;
		}

		public String getCount() {
			return count;
		}
	}
}
