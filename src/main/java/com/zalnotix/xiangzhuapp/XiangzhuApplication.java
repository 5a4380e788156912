/*
 * Sets up process-wide services when the app starts: the image loader, the server address handed
 * to UesrContent, and one Volley queue that every screen fetches through getQueue.
 */
package com.zalnotix.xiangzhuapp;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动：初始化图片加载框架，设置服务器地址，建立全应用共用的请求队列
 */
public class XiangzhuApplication extends Application {

	private static RequestQueue queue;

	/**
	 * Returns null until onCreate has run.
	 */
	public static RequestQueue getQueue() {
		return queue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UesrContent.setServer(getString(R.string.serverurl));
		queue = Volley.newRequestQueue(this);
	}
}
