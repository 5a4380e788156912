/*
 * Gson target for the order list. Each order carries its contact and address details, amounts,
 * payment, express and comment state, and its goods, all as strings.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单Bean
 */
public class OfIndents {

	public List<order_product> msg;

	// 订单
	public static class order_product implements Serializable {
		public String id;
		public String order_no;
		public String remark;
		public String accept_name;
		public String telphone;
		public String address;
		public String express_fee;
		public String order_amount;
		// "1" 未付款，"2" 已付款
		public String payment_status;
		public String payment_time;
		public String express;
		public String express_no;
		public String express_status;
		public String create_time;
		// "0" 未评价，"1" 已评价
		public String is_comment;
		// "0" 现金订单，"1" 积分订单
		public String isMoney;
		// 订单中的商品
		public List<Goods> order_product;
	}

	// 订单商品
	public static class Goods implements Serializable {
		public String goods_title;
		public String real_price;
		public String quantity;
		public String spec_text;
		public String img_url;
	}
}
