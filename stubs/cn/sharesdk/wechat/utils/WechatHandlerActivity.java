// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * Activity the WeChat app would call back into; the host calls these methods with the message.
 * Subclasses override them.
 */
public class WechatHandlerActivity extends Activity {

    /** WeChat asks this app for an app message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat hands this app a message to show. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
