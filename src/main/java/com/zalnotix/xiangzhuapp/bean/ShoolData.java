/*
 * Status string plus a msg list of Shool records. Unlike BanerData, ids, counters and the is_
 * flags here are ints, so a record built with the no-arg constructor has them at 0 and its strings
 * null.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家页面数据Bean
 */
public class ShoolData {
	public String status;
	public List<Shool> msg;

	public static class Shool implements Serializable {
		public Shool() {

		}
		/**
		 * Parameters follow the field declaration order exactly, so all twenty-five must be passed
		 * positionally; the int and String types catch some misplaced arguments but not swaps
		 * between two of the same type.
		 */
		public Shool(String add_time, String call_index, int category_id, int channel_id, int click, String content,
				int id, String img_url, int is_hot, int is_msg, int is_red, int is_slide, int is_sys, int is_top,
				String link_url, String seo_description, String seo_keywords, String seo_title, int sort_id, int status,
				String tags, String title, String update_time, String user_name, String zhaiyao) {
			super();
			// The parameter is lowercase add_time, so the bare name Add_time resolves to the field
			// without needing this.
			Add_time = add_time;
			this.call_index = call_index;
			this.category_id = category_id;
			this.channel_id = channel_id;
			this.click = click;
			this.content = content;
			this.id = id;
			this.img_url = img_url;
			this.is_hot = is_hot;
			this.is_msg = is_msg;
			this.is_red = is_red;
			this.is_slide = is_slide;
			this.is_sys = is_sys;
			this.is_top = is_top;
			this.link_url = link_url;
			this.seo_description = seo_description;
			this.seo_keywords = seo_keywords;
			this.seo_title = seo_title;
			this.sort_id = sort_id;
			this.status = status;
			this.tags = tags;
			this.title = title;
			this.update_time = update_time;
			this.user_name = user_name;
			this.zhaiyao = zhaiyao;
		}

		public String Add_time;
		public String call_index;
		public int category_id;
		public int channel_id;
		public int click;
		public String content;
		public int id;
		public String img_url;
		public int is_hot;
		public int is_msg;
		public int is_red;
		public int is_slide;
		public int is_sys;
		public int is_top;
		public String link_url;
		public String seo_description;
		public String seo_keywords;
		public String seo_title;
		public int sort_id;
		public int status;
		public String tags;
		public String title;
		public String update_time;
		public String user_name;
		public String zhaiyao;

		@Override
		public String toString() {
			return "Shool [id=" + id + "]";
		}

	}

}
