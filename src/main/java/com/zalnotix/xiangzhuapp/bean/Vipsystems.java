/*
 * Wraps a msg list of systems records, each a title and content string pair with a text dump.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * vip制度Bean
 */
public class Vipsystems {
public List<systems> msg;
public static class systems implements Serializable{
	public String content;
	public String title;
	@Override
	public String toString() {
		return "systems [content=" + content + ", title=" + title + "]";
	}

}
}
