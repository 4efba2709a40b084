/*
 * No logic lives here. The fields are public static and shared by every screen and request
 * builder, so a change made anywhere is seen everywhere in the process and is gone when the
 * process ends. Configuration and device fields are null until set, and GarmeVikHttpParams reads
 * them again on every request.
 */
package garmevik.jedigames.platform;

/**
 * Process-wide state of the platform: configuration, device fields, the current account and the
 * announcements. "0" is the code's own "unset" for the current account's fields.
 */
public class GarmeVikSDKBean {
    public static String appKey;
    public static String gameID;
    public static String productId;
    public static String productKey;
    public static String packageName;
    public static String packageId;
    public static String signMd5;

    public static String imei;
    public static String device_num;
    public static String uuid;
    public static String mac;
    public static String ip;
    public static String serial;
    public static String androidID;
    public static String device_os;
    public static String device_system;
    public static String device_factory;
    public static String device_screen;
    public static String net_work;
    public static String oaid;
    public static String vaid;
    public static String aaid;

    /**
     * A text flag that defaults to "0".
     */
    public static String isActivation = "0";
    public static boolean isLogined;
    /**
     * Starts true, unlike isLogined, which starts false.
     */
    public static boolean isFirstLogin = true;
    public static int isForceIdcard;
    /**
     * These two default to an empty string, not "0", so checks have to test for empty here and for
     * "0" on the current-account fields below.
     */
    public static String changeAccount = "";
    public static String changePassword = "";

    public static String currentAccount = "0";
    public static String currentPassword = "0";
    public static String currentPhoneNumber = "0";
    public static String currentIDCardName = "0";
    public static String currentIDCardNumber = "0";
    public static String currentToken = "0";

    /**
     * Null until filled in. Code that reads it must allow for null.
     */
    public static String[] announcements;
    public static String[] titles;
    public static int showBeforeLogin;
    public static boolean hasShowAnnouncement;
    public static String kefuQQ = "";

    /**
     * Read by GarmeVikFloatView.display: while this is true, display leaves the ball as it is.
     */
    public static boolean isHideFloatThisTime;
    public static boolean isDialogShow;
    public static boolean isWebLaodImg;
    public static int isShowCenter;
}
