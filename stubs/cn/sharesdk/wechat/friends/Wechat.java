// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.wechat.friends;

/** Name of the WeChat platform for ShareSDK.getPlatform(). */
public class Wechat {
    public static final String NAME = "Wechat";
}
