/*
 * Holds one banner entry for ImageCycleView; both fields start as empty strings, not null.
 */
package com.zalnotix.xiangzhuapp.baner;

/**
 * 轮播图的一项：图片地址和描述
 */
public class ADInfo {

	String url = "";
	String content = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
