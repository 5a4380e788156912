/*
 * Serializable wrapper of a status string and a msg list of Notice records; the static EXTRA is
 * not part of serialized state.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 公告数据Bean
 */

public class NoticeData implements Serializable {

	public static final String EXTRA = "NoticeData";
	public String status;

	public List<Notice> msg;

	public static class Notice implements Serializable {
		public String Add_time;
		public String id;
		public String title;
	}

}
