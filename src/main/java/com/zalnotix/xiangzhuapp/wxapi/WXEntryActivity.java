/*
 * Handles callbacks from the WeChat client through the ShareSDK handler base class: an app-message
 * request launches this app itself, and a shown message with an app-extend payload has its extInfo
 * displayed as a toast.
 */
package com.zalnotix.xiangzhuapp.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 处理微信发出的向第三方应用请求app message
	 * <p>
	 * 这里只是打开本应用自己
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		System.out.println("微信客户端回调------ 处理微信发出的向第三方应用请求app message");
		// Uses the launch intent of this app's own package.
		Intent iLaunchMyself = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	/**
	 * 处理微信向第三方应用发起的消息
	 * <p>
	 * 若消息带有应用的自定义信息，则用Toast展示出来
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		System.out.println("微信客户端回调------  处理微信向第三方应用发起的消息");
		// Messages with no payload or another media type are ignored, and no toast is shown.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
