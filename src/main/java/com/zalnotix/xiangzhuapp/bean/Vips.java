/*
 * Wraps a msg list of Vip records, each with amount, discount, title and id strings.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * VIP特权Bean类
 */
public class Vips {
public List<Vip> msg;
public static class Vip implements Serializable{
	public String amount;
	public String discount;
	public String title;
	public String id;
	@Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null amount prints as amount='null'.
        return "Vip{" +
                "amount='" + amount + '\'' +
                ", discount='" + discount + '\'' +
                ", title='" + title + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
}
