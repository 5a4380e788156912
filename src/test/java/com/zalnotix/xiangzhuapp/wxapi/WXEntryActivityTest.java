/*
 * Calls WXEntryActivity's WeChat callbacks directly. A message whose media object is not a
 * WXAppExtendObject shows no toast, an app-extend message toasts its extInfo, and a get-message
 * request starts MainActivity, which is then started from that intent.
 */
package com.zalnotix.xiangzhuapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.zalnotix.xiangzhuapp.AppTest;
import com.zalnotix.xiangzhuapp.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WXEntryActivityTest extends AppTest {

	@Test
	public void appMessageFromWechatIsShownAndItsRequestBringsTheAppUp() {
		WXEntryActivity entry = start(WXEntryActivity.class, null);
		WXMediaMessage other = new WXMediaMessage();
		// A String rather than a WXAppExtendObject, so no toast may follow.
		other.mediaObject = "plain text";
		entry.onShowMessageFromWXReq(other);
		assertNull(ShadowToast.getTextOfLatestToast());

		WXAppExtendObject ext = new WXAppExtendObject();
		ext.extInfo = "来自微信的应用消息";
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = ext;
		entry.onShowMessageFromWXReq(msg);
		assertEquals("来自微信的应用消息", ShadowToast.getTextOfLatestToast());

		entry.onGetMessageFromWXReq(msg);
		Intent up = shadowOf(entry).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		start(MainActivity.class, up);
	}
}
