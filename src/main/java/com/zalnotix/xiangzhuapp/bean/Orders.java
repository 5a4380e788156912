/*
 * Holds a msg list of Order records and nothing else.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.util.List;

/**
 * 订单Bean类
 */
public class Orders {
	public List<Order> msg;

}
