/*
 * Holds the server addresses and account fields as public mutable statics that the rest of the app
 * reads.
 */
package com.zalnotix.xiangzhuapp.utils;

/**
 * 服务器地址和接口账号
 * The address is set at app start from the serverurl string resource (setServer).
 */
public class UesrContent {

	// 接口地址：baseurl + "/Selects/GetById"
	public static String baseurl = "http://127.0.0.1:8080";
	public static String baseurl2 = "http://127.0.0.1:8080";
	// 图片地址：img_baseurl + 相对图片路径
	public static String img_baseurl = "http://127.0.0.1:8080";

	public static String Account = "sa";
	public static String Auth = "YOUR_AUTH_TOKEN";

	/**
	 * 设置服务器地址，例如 "http://127.0.0.1:8080"（末尾不带 "/"）
	 */
	public static void setServer(String url) {
		// All three addresses are overwritten together, so request and image URLs match after
		// every call.
		baseurl = url;
		baseurl2 = url;
		img_baseurl = url;
	}
}
