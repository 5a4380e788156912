/*
 * Profile record like User but without groupId, endTime or recharge_money, adding appPath
 * alongside poll_code with getters and setters for both. It declares no no-arg constructor, so
 * every instance comes from one of three constructors, each taking a different set and order of
 * fields; anything a constructor omits stays null.
 */
package com.zalnotix.xiangzhuapp.bean;

/**
 * 用户信息Bean类
 */
public class all {

	public String telphone;
	public String amount;
	public String title;
	public String nick_name;
	public String receive_count;
	public String is_receive_count;
	public String point;
	public String rebate;
    public String QRCode_img;  //二维码
    public String tOpenId_qq;
	public String tOpenId_wx;
	public String poll_code;
	public String appPath;
	public String getAppPath() {
		return appPath;
	}
	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
	public String getPoll_code() {
		return poll_code;
	}
	public void setPoll_code(String poll_code) {
		this.poll_code = poll_code;
	}
	/**
	 * Nine-argument form: poll_code and appPath come second and third, right after title; receive
	 * counts and open ids stay null.
	 */
	public all(String title, String poll_code, String appPath, String amount, String nick_name, String telphone, String point, String rebate, String QRCode_img) {
		this.title = title;
		this.amount = amount;
		this.nick_name = nick_name;
		this.telphone = telphone;
		this.point = point;
		this.rebate = rebate;
		this.QRCode_img = QRCode_img;
		this.poll_code = poll_code;
		this.appPath = appPath;
	}

	/**
	 * Eleven-argument form: amount is second, appPath third and poll_code fourth, so poll_code and
	 * appPath are not where the nine-argument form puts them, and rebate precedes point.
	 */
	public all(String title, String amount,String appPath,String poll_code, String nick_name, String telphone,String receive_count, String is_receive_count, String rebate, String point,   String QRCode_img) {
		this.title = title;
		this.amount = amount;
		this.rebate = rebate;
		this.nick_name = nick_name;
		this.telphone = telphone;
		this.point = point;
		this.receive_count = receive_count;
		this.is_receive_count = is_receive_count;
		this.QRCode_img = QRCode_img;
		this.poll_code = poll_code;
		this.appPath = appPath;
	}

/**
 * Thirteen-argument form: poll_code and appPath move to eleventh and twelfth, just before
 * tOpenId_wx, and point sits between receive_count and is_receive_count.
 */
public all(String title, String amount, String nick_name, String telphone,  String receive_count, String point, String is_receive_count, String rebate, String tOpenId_qq, String QRCode_img,String poll_code,String appPath,String tOpenId_wx) {
	// The order of these assignments has no effect on the result, since each field is written
	// exactly once.
	this.appPath = appPath;
this.poll_code = poll_code;
	this.title = title;
	this.amount = amount;
	this.nick_name = nick_name;
	this.telphone = telphone;
	this.receive_count = receive_count;
	this.point = point;
	this.QRCode_img = QRCode_img;
	this.is_receive_count = is_receive_count;
	this.rebate = rebate;
	this.tOpenId_qq=tOpenId_qq;
	this.tOpenId_wx=tOpenId_wx;

}

	public String getQRCode_img() {
	return QRCode_img;
}
public void setQRCode_img(String qRCode_img) {
	// The parameter name differs only in case, so the bare QRCode_img refers to the field.
	QRCode_img = qRCode_img;
}


	public String gettOpenId_qq() {
	return tOpenId_qq;
}
public void settOpenId_qq(String tOpenId_qq) {
	this.tOpenId_qq = tOpenId_qq;
}
public String gettOpenId_wx() {
	return tOpenId_wx;
}
public void settOpenId_wx(String tOpenId_wx) {
	this.tOpenId_wx = tOpenId_wx;
}
	public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}
public String getAmount() {
	return amount;
}
public void setAmount(String amount) {
	this.amount = amount;
}
public String getNick_name() {
	return nick_name;
}
public void setNick_name(String nick_name) {
	this.nick_name = nick_name;
}
public String getTelphone() {
	return telphone;
}
public void setTelphone(String telphone) {
	this.telphone = telphone;
}
public String getReceive_count() {
	return receive_count;
}
public void setReceive_count(String receive_count) {
	this.receive_count = receive_count;
}
public String getPoint() {
	return point;
}
public void setPoint(String point) {
	this.point = point;
}
public String getIs_receive_count() {
	return is_receive_count;
}
public void setIs_receive_count(String is_receive_count) {
	this.is_receive_count = is_receive_count;
}
public String getRebate() {
	return rebate;
}
public void setRebate(String rebate) {
	this.rebate = rebate;
}



}
