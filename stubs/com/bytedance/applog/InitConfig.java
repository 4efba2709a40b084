// Plain stand-in for the ad reporting SDK's configuration: it keeps and logs what it is given.
package com.bytedance.applog;

import android.util.Log;

public class InitConfig {
    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int config) {
        Log.d(AppLog.TAG, "setUriConfig " + config);
    }

    public void setEnablePlay(boolean enable) {
        Log.d(AppLog.TAG, "setEnablePlay " + enable);
    }
}
