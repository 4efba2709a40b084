/*
 * Static helpers with no state of their own, each callable from any thread.
 */
package jedi.cabbagesdk.module.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import garmevik.jedigames.platform.GarmeVikUtil;

/**
 * The aggregator's device helpers are the platform's; this adds the timestamp and toast it uses.
 */
public class CabbageUtil extends GarmeVikUtil {
    public static long getTimeStamp() {
        // Whole seconds, because integer division drops the milliseconds: 12345 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    public static void showToast(final Context context, final String msg) {
        // Posting to the main looper lets worker threads request a toast. It appears after the
        // main thread's current work, not before showToast returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
