/*
 * Debug logging behind a process-wide switch that starts off. Until setDebug(true) is called,
 * doLogger discards everything.
 */
package garmevik.jedigames.platform;

import android.util.Log;

public class GarmeVikPlatformLogger {
    private static final String TAG = "garmevik";
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void doLogger(String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
