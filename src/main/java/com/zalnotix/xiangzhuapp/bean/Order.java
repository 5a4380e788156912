/*
 * Serializable record of order amounts and identifiers as strings, plus an int isMoney flag.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;

public class Order implements Serializable {
	public String old_amount;
	public String order_amount;
	public String order_no;
	public String id;
	public String express_fee;
	public int isMoney;

	public Order() {
		super();
	}

	/**
	 * Takes express_fee last and leaves isMoney at 0; the argument order differs from the
	 * six-argument form.
	 */
	public Order(String old_amount, String order_amount, String order_no, String id, String express_fee) {
		super();
		this.old_amount = old_amount;
		this.order_amount = order_amount;
		this.order_no = order_no;
		this.id = id;
		this.express_fee = express_fee;
	}

	/**
	 * Here express_fee comes third, before order_no and id, so switching between constructors
	 * means reordering arguments.
	 */
	public Order(String old_amount, String order_amount, String express_fee, String order_no, String id, int isMoney) {
		super();
		this.old_amount = old_amount;
		this.order_amount = order_amount;
		this.express_fee = express_fee;
		this.order_no = order_no;
		this.id = id;
		this.isMoney = isMoney;
	}

	@Override
	public String toString() {
		return "Order [old_amount=" + old_amount + ", order_amount=" + order_amount + ", order_no=" + order_no + ", id="
				+ id + ", express_fee=" + express_fee + "]";
	}

}
