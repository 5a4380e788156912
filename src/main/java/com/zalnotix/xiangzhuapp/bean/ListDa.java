/*
 * Gson target for an article reply: a status string and a msg object that carries the title.
 */
package com.zalnotix.xiangzhuapp.bean;

/**
 * 文章详情Bean
 */
public class ListDa {

	public String status;
	public DaBean msg;

	public String getStatus() {
		return status;
	}

	public DaBean getMsg() {
		return msg;
	}

	public static class DaBean {
		public String title;

		public String getTitle() {
			return title;
		}
	}
}
