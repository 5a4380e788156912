package com.zalnotix.xiangzhuapp;

import android.app.Application;

import com.zalnotix.xiangzhuapp.utils.UesrContent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动：初始化图片加载框架，设置服务器地址
 */
public class XiangzhuApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UesrContent.setServer(getString(R.string.serverurl));
	}
}
