/*
 * Status string plus a msg list of teen records, each with image, nick_name, time and mobile
 * strings and matching accessors.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

public class myteen	{
	public String status;

	public List<teen> msg;

	public static class teen implements Serializable {
		public String QRCode_img,nick_name,Add_time, mobile;

		/**
		 * Argument order (add_time, QRCode_img, nick_name, mobile) differs from the field
		 * declaration order; with no no-arg constructor, this is the only way to create a teen.
		 */
		public teen(String add_time, String QRCode_img, String nick_name, String mobile) {
			Add_time = add_time;
			this.QRCode_img = QRCode_img;
			this.nick_name = nick_name;
			this.mobile = mobile;
		}

		public String getAdd_time() {
			return Add_time;
		}

		public void setAdd_time(String add_time) {
			Add_time = add_time;
		}

		public String getQRCode_img() {
			return QRCode_img;
		}

		public void setQRCode_img(String qRCode_img) {
			QRCode_img = qRCode_img;
		}

		public String getNick_name() {
			return nick_name;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
	}
}
