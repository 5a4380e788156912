/*
 * Single-field holder for the string bs with a getter and setter.
 */
package com.zalnotix.xiangzhuapp.bean;

public class Payfu {

	public String bs;
	

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}
	
	
}
