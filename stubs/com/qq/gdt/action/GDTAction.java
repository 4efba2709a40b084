// Plain stand-in for the ad conversion SDK: it logs each call and its values.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    public static final String TAG = "GDTAction";

    /**
     * secretKey is neither kept nor used here, while the real SDK uses it with the action set id
     * for its reports.
     */
    public static void init(Context context, String actionSetId, String secretKey) {
        Log.d(TAG, "init " + actionSetId);
    }

    public static void logAction(String action) {
        Log.d(TAG, action);
    }

    public static void logAction(String action, JSONObject params) {
        Log.d(TAG, action + " " + params);
    }
}
