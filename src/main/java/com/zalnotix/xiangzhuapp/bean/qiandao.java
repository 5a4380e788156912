/*
 * Profile-style record like User with an extra day field and no accessors; values go in through
 * three constructors or the public fields, and any field a constructor skips stays null.
 */
package com.zalnotix.xiangzhuapp.bean;

/**
 * 用户信息Bean类
 */
public class qiandao {

	public String telphone;
	public String amount;
	public String title;
	public String day;
	public String nick_name;
	public String receive_count;
	public String is_receive_count;
	public String point;
	public String rebate;
    public String QRCode_img;  //二维码
    public String tOpenId_qq;
	public String tOpenId_wx;


	/**
	 * Eight-argument form: day is third, after amount; receive counts and open ids stay null.
	 */
	public qiandao(String title, String amount,String day, String nick_name, String telphone, String point, String rebate, String QRCode_img) {
        this.title = title;
        this.amount = amount;
        this.nick_name = nick_name;
        this.telphone = telphone;
        this.point = point;
        this.rebate = rebate;
        this.QRCode_img = QRCode_img;
		this.day = day;
    }

	/**
	 * Ten-argument form: day is second and amount third, the reverse of the eight-argument form,
	 * and rebate precedes point.
	 */
	public qiandao(String title, String day,String amount, String nick_name, String telphone,String receive_count, String is_receive_count, String rebate, String point,   String QRCode_img) {
		this.title = title;
		this.amount = amount;
		this.rebate = rebate;
		this.nick_name = nick_name;
		this.telphone = telphone;
		this.day=day;
		this.point = point;
		this.receive_count = receive_count;
		this.is_receive_count = is_receive_count;
		this.QRCode_img = QRCode_img;
	}

	/**
	 * Twelve-argument form: day comes eleventh, just before tOpenId_wx, and point sits between
	 * receive_count and is_receive_count.
	 */
	public qiandao(String title, String amount, String nick_name, String telphone, String receive_count, String point, String is_receive_count, String rebate, String tOpenId_qq, String QRCode_img,String day,String tOpenId_wx) {
		this.day = day;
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






}
