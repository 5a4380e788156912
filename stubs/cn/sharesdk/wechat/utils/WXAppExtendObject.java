// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.wechat.utils;

/** App-extend content of a WXMediaMessage: the app's own custom info. */
public class WXAppExtendObject {
    /**
     * Only extInfo here; the real class also has file fields.
     */
    public String extInfo;
}
