/*
 * Holds the signed-in user's email, name, id and access token in static fields, so one set of
 * values is shared by the whole process and lasts only as long as the process does.
 */
package privaza.android.baselib.model;

/**
 * The signed-in user, held statically once loaded from preferences.
 */
public class UserBasicInfo {

    private static String fbUserEmail;
    private static String fbUserName;
    private static String plobalUserId;
    private static String plobalAccessToken;

    public static void setFbUserEmail(String fbUserEmail) {
        UserBasicInfo.fbUserEmail = fbUserEmail;
    }

    public static void setFbUserName(String fbUserName) {
        UserBasicInfo.fbUserName = fbUserName;
    }

    public static void setPlobalUserId(String plobalUserId) {
        UserBasicInfo.plobalUserId = plobalUserId;
    }

    public static void setPlobalAccessToken(String plobalAccessToken) {
        UserBasicInfo.plobalAccessToken = plobalAccessToken;
    }
}
