/*
 * Static helpers in three groups: device readers whose results fill the GarmeVikSDKBean fields,
 * settings kept in one private SharedPreferences file, and input checks plus the request sign. The
 * class also holds the single loading dialog for HTTP calls. That dialog is created and cleared
 * only inside runnables posted to the UI thread, so show and hide calls from any thread are
 * applied in the order they were posted.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Device information, stored settings and the input rules the platform's screens use.
 */
public class GarmeVikUtil {
    /**
     * Every setting shares this one file. Changing the name means starting again with no stored
     * settings.
     */
    private static final String PREFS = "garmevik_params";
    /**
     * 11 digits: a 1, a second digit from 3 to 9, then 9 more digits. 13812345678 matches;
     * 12812345678 and 1381234567 do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Only ideographs in U+4E00 to U+9FA5 plus the middle dot. An empty string fails because +
     * needs at least one character.
     */
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]+$");
    /**
     * Non-null exactly while a loading dialog is up, which is how showHttpLoading avoids stacking
     * a second one.
     */
    private static GarmeVikLoading sLoading;

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSerialNumber() {
        try {
            // Build.getSerial needs phone-state permission. The SecurityException thrown without
            // it ends up as Build.UNKNOWN.
            return Build.getSerial();
        } catch (Exception e) {
            return Build.UNKNOWN;
        }
    }

    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure, such as a missing Wi-Fi service, gives an empty string.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneIp() {
        try {
            // Returns the first non-loopback IPv4 address in interface order and skips IPv6. Gives
            // an empty string when there is none or on error.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in the current orientation, for example "1080*2340"; the two numbers
        // swap when the screen rotates.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * "wifi", "mobile", or "none" without a connection.
     */
    public static String isWifiOrMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type that is not Wi-Fi, Ethernet included, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can itself return null. Both null cases reach the callers as "none"
        // or false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getUniquePsuedoID() {
        // "35" followed by each build string's length mod 10. For example, a BOARD of length 7 and
        // a BRAND of length 14 add the digits 7 and 4. No permission is needed, and devices with
        // identical build strings get the same value.
        String devId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        // The two int hashes are widened to long and become the most and least significant halves
        // of the UUID.
        return new UUID(devId.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    /**
     * MD5 of the app's signing certificate, or "" when the package has none.
     */
    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signature is used, hashed from its char form.
            return md5(new String(info.signatures[0].toChars()));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Signs the fields sorted by name as k1=v1&k2=v2 followed by the app key.
     */
    public static String sign(Map<String, ?> params, String appKey) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts the keys in natural string order, so the sign does not depend on insertion
        // order. Example: {b=2, a=1} with key K hashes the text "a=1&b=2K".
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Null values become empty, the same way encode writes them in the body.
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // The key is appended straight after the last value, with no separator.
        return md5(text.append(appKey).toString());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a Byte gives two lowercase hex digits even for negative bytes (-1 gives
                // ff), so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The coming midnight, in milliseconds.
     */
    public static long getTimesnight() {
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day in the
        // default time zone.
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static String getStringDate() {
        // The same pattern GarmeVikFormatCurrentData.getTimeRange parses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isPhone(Context context, String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean checkNameChese(String name) {
        return name != null && CHINESE_NAME.matcher(name).matches();
    }

    /**
     * Stores a String, Integer, Boolean, Float or Long setting.
     */
    public static void setParam(Context context, String key, Object value) {
        // The runtime type of value picks the typed setter. getParam has to be called with a
        // default of the same type to read the value back.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Everything else, null included, is stored as String.valueOf text, so null is stored
            // as "null".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes before returning, so a getParam straight afterwards sees the value, but it
        // blocks the calling thread while it writes.
        editor.commit();
    }

    /**
     * Reads a setting of the default value's type, or the default when none is stored.
     */
    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The default's type picks the getter. A value stored under the same key with a different
        // type makes the typed getter throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A String or null default reads the value as a string.
        return sp.getString(key, (String) defaultValue);
    }

    public static void showHttpLoading(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked after posting to the UI thread. A finishing activity gets no dialog, and
                // a call while a dialog is already up does nothing.
                if (sLoading == null && !activity.isFinishing()) {
                    sLoading = new GarmeVikLoading(activity);
                    sLoading.show();
                }
            }
        });
    }

    public static void hideHttpLoading(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses whatever dialog is held, even one shown for a different activity.
                if (sLoading != null) {
                    sLoading.dismiss();
                    sLoading = null;
                }
            }
        });
    }
}
