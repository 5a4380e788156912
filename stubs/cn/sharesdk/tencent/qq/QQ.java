// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.tencent.qq;

/** Name of the QQ platform for ShareSDK.getPlatform(). */
public class QQ {
    public static final String NAME = "QQ";
}
