/*
 * Holder for a single possword string; the no-arg constructor leaves it null.
 */
package com.zalnotix.xiangzhuapp.bean;

public class use {
	public String possword;

	public use() {

	}

	public use(String possword) {
		this.possword = possword;
	}

	public String getPossword() {
		return possword;
	}

	public void setPossword(String possword) {
		this.possword = possword;
	}

}
