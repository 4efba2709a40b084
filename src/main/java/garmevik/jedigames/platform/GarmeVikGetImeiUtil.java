/*
 * Each getter asks the system telephony service and catches any Exception, so a missing
 * permission, a missing service or an unsupported call all come back as null.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device ids from the phone service; each gives null where the device or permissions don't allow
 * it.
 */
public class GarmeVikGetImeiUtil {
    public static String getImei1(Context context) {
        try {
            // Slot index 0 is the first SIM slot; getImei2 asks for slot 1.
            return telephony(context).getImei(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImei2(Context context) {
        try {
            return telephony(context).getImei(1);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMeid(Context context) {
        try {
            return telephony(context).getMeid();
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        // Can return null on a device without a telephony service. The callers then get a
        // NullPointerException, which they catch and turn into null.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
