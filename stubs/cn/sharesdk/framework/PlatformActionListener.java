// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
