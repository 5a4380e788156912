/*
 * Holds a status string and a list of Title entries, each a plain record whose public fields also
 * have matching getters and setters. Nothing here validates or converts values, so callers read
 * and write the fields directly or through the accessors.
 */
package com.zalnotix.xiangzhuapp.activity;

import java.io.Serializable;
import java.util.List;

public class Biaoti {

	/**
	 * No constructor sets msg or status, so both stay null until assigned.
	 */
	public List<Title> msg;

	public String status;

	/**
	 * Only this nested class is Serializable, so a single Title can be put in an Intent or Bundle
	 * while Biaoti itself cannot.
	 */
	public static class Title implements Serializable {
		public String Add_time;

		public String call_index;
		public String channel_id;

		public String class_layer;

		public String class_list;

		public String content;

		/**
		 * id and sort_id are the only int fields, so they start at 0 where the String fields start
		 * as null.
		 */
		public int id;

		public String img_url;

		public String link_url;

		public String parent_id;

		public String seo_description;

		public String seo_keywords;

		public String seo_title;

		public int sort_id;

		public String title;

		/**
		 * Leaves every field at its default, to be filled afterwards through the fields or
		 * setters.
		 */
		public Title() {
		}

		/**
		 * Takes all fifteen values in declaration order; the parameter add_time lands in the
		 * capitalised field Add_time.
		 */
		public Title(String add_time, String call_index, String channel_id,String class_layer,String class_list, 
				String content, int id, String img_url,String link_url,String parent_id,String seo_description, 
				String seo_keywords, String seo_title, int sort_id, String title) {
			this.Add_time = add_time;
			this.call_index = call_index;
			this.channel_id = channel_id;
			this.class_layer = class_layer;
			this.class_list = class_list;
			this.content = content;
			this.id = id;
			this.img_url = img_url;
			this.link_url = link_url;
			this.parent_id = parent_id;
			this.seo_description = seo_description;
			this.seo_keywords = seo_keywords;
			this.seo_title = seo_title;
			this.sort_id = sort_id;
			this.title = title;
		}

		/**
		 * Accessor names follow the field names as written, so getAdd_time and setAdd_time keep
		 * the capital A.
		 */
		public String getAdd_time() {
			return Add_time;
		}

		public void setAdd_time(String add_time) {
			Add_time = add_time;
		}

		public String getCall_index() {
			return call_index;
		}

		public void setCall_index(String call_index) {
			this.call_index = call_index;
		}

		public String getChannel_id() {
			return channel_id;
		}

		public void setChannel_id(String channel_id) {
			this.channel_id = channel_id;
		}

		public String getClass_layer() {
			return class_layer;
		}

		public void setClass_layer(String class_layer) {
			this.class_layer = class_layer;
		}

		public String getClass_list() {
			return class_list;
		}

		public void setClass_list(String class_list) {
			this.class_list = class_list;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public String getLink_url() {
			return link_url;
		}

		public void setLink_url(String link_url) {
			this.link_url = link_url;
		}

		public String getParent_id() {
			return parent_id;
		}

		public void setParent_id(String parent_id) {
			this.parent_id = parent_id;
		}

		public String getSeo_description() {
			return seo_description;
		}

		public void setSeo_description(String seo_description) {
			this.seo_description = seo_description;
		}

		public String getSeo_keywords() {
			return seo_keywords;
		}

		public void setSeo_keywords(String seo_keywords) {
			this.seo_keywords = seo_keywords;
		}

		public String getSeo_title() {
			return seo_title;
		}

		public void setSeo_title(String seo_title) {
			this.seo_title = seo_title;
		}

		public int getSort_id() {
			return sort_id;
		}

		public void setSort_id(int sort_id) {
			this.sort_id = sort_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return "Title [Add_time=" + Add_time + ", call_index=" + call_index
					+ ", channel_id=" + channel_id + ", class_layer="
					+ class_layer + ", class_list=" + class_list + ", content="
					+ content + ", id=" + id + ", img_url=" + img_url
					+ ", link_url=" + link_url + ", parent_id=" + parent_id
					+ ", seo_description=" + seo_description
					+ ", seo_keywords=" + seo_keywords + ", seo_title="
					+ seo_title + ", sort_id=" + sort_id + ", title=" + title
					+ "]";
		}

	}
}
