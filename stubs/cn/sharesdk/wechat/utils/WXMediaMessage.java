// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.wechat.utils;

/** A message from WeChat; mediaObject is e.g. a WXAppExtendObject. */
public class WXMediaMessage {
    /**
     * Object here, so any value is accepted; the real field is typed to a media-object interface.
     */
    public Object mediaObject;
}
