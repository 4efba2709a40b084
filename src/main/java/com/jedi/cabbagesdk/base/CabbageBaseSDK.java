/*
 * Abstract base that each channel adapter extends. The aggregator calls init first, then the
 * account, pay, report and lifecycle hooks, and the adapter reports back through
 * onCabbageCallBack. Only one listener is held at a time, so setting a new one replaces the old.
 * After unRegisterCabbageSDKListener, results are dropped without error.
 */
package com.jedi.cabbagesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * The channel adapter the aggregator drives. Results go back through onCabbageCallBack to the
 * registered listener.
 */
public abstract class CabbageBaseSDK {
    /**
     * Null until setCabbageSDKListener runs and again after unRegisterCabbageSDKListener.
     * onCabbageCallBack checks it, so a result sent while no listener is held is lost rather than
     * failing.
     */
    private CabbageSDKListener mListener;

    public abstract void init(Context context);

    public abstract void doLogin();

    public abstract void doLogout();

    public abstract void doPay(Bundle bundle);

    public abstract void doSubmitACHV(Bundle bundle);

    public abstract void doExitApp();

    public abstract String getChannelOrderData();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    public abstract void startCpaturer(Bitmap bitmap);

    public abstract Bundle serverPayResult();

    public abstract void doVerify(Activity activity);

    public void setCabbageSDKListener(CabbageSDKListener listener) {
        mListener = listener;
    }

    public void unRegisterCabbageSDKListener() {
        mListener = null;
    }

    /**
     * Passes type and bundle on unchanged. The bundle may be null.
     */
    public void onCabbageCallBack(String type, Bundle bundle) {
        if (mListener != null) {
            mListener.onCallBack(type, bundle);
        }
    }
}
