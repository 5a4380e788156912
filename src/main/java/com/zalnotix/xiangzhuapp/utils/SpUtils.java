/*
 * Wraps the app's private "config" preferences file. Each put writes one key with commit(), which
 * blocks until written and whose success result is dropped. Each get returns the given default
 * when the key is absent.
 */
package com.zalnotix.xiangzhuapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SpUtils {

	private SharedPreferences sp;

	public SpUtils(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}
}
