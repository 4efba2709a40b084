/*
 * Writes debug and error logs only while CabbageConf.showLog is true. The flag is read on every
 * call, so changing it takes effect at once.
 */
package jedi.cabbagesdk.module.util;

import android.util.Log;

import jedi.cabbagesdk.module.conf.CabbageConf;

public class CabbageLog {
    private static final String TAG = "CabbageSDK";

    public static void debug(String tag, String msg) {
        if (CabbageConf.showLog) {
            Log.d(tag, msg);
        }
    }

    /**
     * Unlike debug, which uses the caller's tag, this always logs under the fixed TAG.
     */
    public static void error(String msg) {
        if (CabbageConf.showLog) {
            Log.e(TAG, msg);
        }
    }
}
