// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A sign-in platform (QQ, WeChat). It holds no account of its own: showUser() completes only when
 * the host (or a test) has said, through setAuthorizedUser(), which user signed in for this platform
 * in the other app; otherwise the listener gets onError. Callbacks are posted to the main thread.
 */
public class Platform {

    /** The action reported to the listener by showUser(). */
    private static final int ACTION_SHOW_USER = 1;

    /** Users signed in, per platform name, in the platform's own app: [userId, userName]. */
    private static final Map<String, String[]> authorizedUsers = new HashMap<String, String[]>();

    private final String name;
    /**
     * Held in memory only, so authorisation ends with the process; ShareSDK's PlatformDb keeps it
     * in the app's storage across restarts.
     */
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    /**
     * Stands for the user signing in to the platform's app: the next showUser() on that platform
     * completes with this user. A null userId takes the sign-in away again.
     */
    public static synchronized void setAuthorizedUser(String platformName, String userId, String userName) {
        if (userId == null) {
            authorizedUsers.remove(platformName);
        } else {
            authorizedUsers.put(platformName, new String[] { userId, userName });
        }
    }

    private static synchronized String[] getAuthorizedUser(String platformName) {
        return authorizedUsers.get(platformName);
    }

    /** True once this app holds an authorisation for the platform (until removeAccount()). */
    public boolean isValid() {
        return db.getUserId() != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    public String getName() {
        return name;
    }

    public Context getContext() {
        return ShareSDK.getContext();
    }

    public int getVersion() {
        return 1;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Single sign-on through the platform's app or not: the stand-in has only one way. */
    public void SSOSetting(boolean disable) {
    }

    /** Authorises and reads the signed-in user's profile; account is ignored. */
    public void showUser(String account) {
        // The user comes from setAuthorizedUser's static map instead of a sign-in and a request to
        // the platform's server as in ShareSDK.
        final String[] user = getAuthorizedUser(name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    db.clear();
                    if (listener != null) {
                        listener.onError(Platform.this, ACTION_SHOW_USER, new Throwable(name + ": no user signed in"));
                    }
                    return;
                }
                db.set(user[0], user[1]);
                if (listener != null) {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("id", user[0]);
                    res.put("nickname", user[1]);
                    listener.onComplete(Platform.this, ACTION_SHOW_USER, res);
                }
            }
        });
    }

    /** Drops this app's authorisation; the user stays signed in to the platform's app. */
    public void removeAccount() {
        db.clear();
    }

    @Override
    public String toString() {
        return "Platform[" + name + "]";
    }
}
