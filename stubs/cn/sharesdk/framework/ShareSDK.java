// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one Platform per name for the whole process, so an authorisation made on one screen is
 * seen (isValid) on another until removeAccount().
 */
public class ShareSDK {

    private static Context appContext;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Nothing is held open, so there is nothing to stop. */
    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return getPlatform(appContext, name);
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    static Context getContext() {
        return appContext;
    }
}
