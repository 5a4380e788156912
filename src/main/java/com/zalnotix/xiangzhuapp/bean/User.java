/*
 * Mutable user profile record with public string fields plus an int groupId. Three constructors
 * fill overlapping subsets of fields in different orders; whatever a constructor skips stays null.
 * No constructor sets groupId or endTime, which have their own setters, and getters and setters
 * cover most other fields.
 */
package com.zalnotix.xiangzhuapp.bean;

/**
 * 用户信息Bean类
 */
public class User {
    /**
     * Stays 0 until setGroupId is called.
     */
    public int groupId;
    public String endTime;

	public String telphone;
	public String amount;
	public String title;
	public String nick_name;
	public String receive_count;
	public String is_receive_count;
	public String point;
	public String rebate;
    /**
     * No constructor, getter or setter here touches recharge_money or poll_code; they can be read
     * or written only as public fields.
     */
    public String recharge_money;
    public String poll_code;
    public String QRCode_img;  //二维码
    public String tOpenId_qq;
	public String tOpenId_wx;

    /**
     * Nine-argument form: receive_count and is_receive_count come fifth and sixth, rebate seventh
     * and point eighth; the open-id fields stay null.
     */
    public User(String title,String amount,String nick_name,String telphone,String receive_count,String is_receive_count,String rebate,String point,String QRCode_img) {
        this.title = title;
        this.amount = amount;
        this.nick_name = nick_name;
        this.telphone = telphone;
        this.point = point;
        this.rebate = rebate;
        this.QRCode_img = QRCode_img;
        this.receive_count=receive_count;
        this.is_receive_count=is_receive_count;
    }
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }



/**
 * Seven-argument form without receive counts or open ids; point comes before rebate here.
 */
public User(String title, String amount, String nick_name, String telphone, String point, String rebate,String QRCode_img) {
    this.title = title;
    this.amount = amount;
    this.nick_name = nick_name;
    this.telphone = telphone;
    this.point = point;
    this.rebate = rebate;
    this.QRCode_img = QRCode_img;
}
/**
 * Eleven-argument form where point sits between receive_count and is_receive_count, unlike the
 * nine-argument form, and tOpenId_wx comes last after QRCode_img.
 */
public User(String title,String amount,String nick_name,String telphone,String receive_count,String point,String is_receive_count,String rebate,String tOpenId_qq,String QRCode_img,String tOpenId_wx) {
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
	// The parameter differs from the field only in case, so the bare name assigns the field.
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
