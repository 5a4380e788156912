package com.zalnotix.xiangzhuapp.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 获取本机IP地址
 */
public class IpUtils {

	/**
	 * Shared by every call; the context of the most recently constructed instance wins.
	 */
	private static Context context;

	public IpUtils(Context context) {
		IpUtils.context = context;
	}

	public static String getIp() {
		// 使用WIFI时
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null) {
				int ip = wifiManager.getConnectionInfo().getIpAddress();
				if (ip != 0) {
					// getIpAddress keeps the first octet in the lowest byte, so 0x0100A8C0 prints
					// as 192.168.0.1.
					return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
				}
			}
		}
		// 使用移动网络时
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				Enumeration<InetAddress> addresses = en.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}
}
