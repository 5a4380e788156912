/*
 * Wraps a msg list of Leibie records with prices and stock, and no status field. Each record
 * carries both sales_volumes and f_sales_volumes as separate strings.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 获得商品列表bean
 */
public class MainBean {
	public List<Leibie> msg;
	
	 public static class Leibie implements Serializable{
		public String content;
		public String id;
		public String img_url;
		public String title;
		public String zhaiyao;
		public String sell_price;
		public String sales_volumes;
		public String stock_quantity;
		public String channel_id;
		public String category_id;
		public String f_sales_volumes;
		@Override
		public String toString() {
			return "Leibie [content=" + content + ", id=" + id + ", img_url=" + img_url + ", title=" + title
					+ ", zhaiyao=" + zhaiyao + ", sell_price=" + sell_price + ", sales_volumes=" + sales_volumes
					+ ", stock_quantity=" + stock_quantity + ", channel_id=" + channel_id + ", category_id="
					+ category_id + ", f_sales_volumes=" + f_sales_volumes + "]";
		}
		
	}

}
