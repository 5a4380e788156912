// Stand-in for the ShareSDK sign-in library (cn.sharesdk), outside code that cannot be had: own plain code written from the app's calls; no sign-in service is rebuilt.
package cn.sharesdk.framework;

/**
 * The authorised user of a Platform; null id when none.
 */
public class PlatformDb {

    private String userId;
    private String userName;

    void set(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    void clear() {
        userId = null;
        userName = null;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** No avatar is known to the stand-in. */
    public String getUserIcon() {
        // Always empty here; ShareSDK's PlatformDb returns the avatar saved at authorisation.
        return "";
    }

    /** No gender is known to the stand-in. */
    public String getUserGender() {
        return "";
    }
}
