/*
 * Wraps a msg list of Recipient records; is_default is kept as a String, not a boolean.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收货人Bean类
 */
public class Recipients {
public List<Recipient> msg;


//收货人类
public static class Recipient implements Serializable{
	public String accept_name;
	public String address;
	public String id;
	public String telphone;
	public String is_default;
	@Override
	public String toString() {
		return "Recipient [accept_name=" + accept_name + ", address=" + address + ", id=" + id + ", telphone="
				+ telphone + ", is_default=" + is_default + "]";
	}
	
	
	
}
}
