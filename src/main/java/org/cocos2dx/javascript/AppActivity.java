/*
 * Connects the Cocos2d-x game to the SDK. Every SDK result becomes a call to the script function
 * cabbage.onResult, run on the GL thread. Each activity lifecycle callback reaches the SDK only
 * after the superclass has handled it. The result callback is registered before
 * CabbageSDK.onCreate, so it is in place before the SDK starts.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;

import org.cocos2dx.javascript.TTAd.RewardVideoManager;
import org.cocos2dx.javascript.localPush.PushManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * The game's activity: starts the SDK, the reward video and the local push, forwards its
 * lifecycle to the SDK and hands each SDK result to the game's script.
 */
public class AppActivity extends Cocos2dxActivity {
    public static int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CabbageSDK.getsInst().setCabbageSDKCallback(new CabbageSDKCallback() {
            @Override
            public void onResult(final String type, final JSONObject object) {
                if ("LOGIN_SUCCESS".equals(type)) {
                    try {
                        // The data field is itself a JSON string, so it is parsed twice:
                        // {"data":"{\"user_id\":42}"} sets user_id to 42. A missing or non-numeric
                        // id leaves the previous value and only prints the stack trace.
                        user_id = new JSONObject(object.getString("data")).getInt("user_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Script may only be evaluated on the GL thread, so the call is posted there
                // instead of running on the thread that delivered the result.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSONObject.quote turns the type into a quoted script string, and the
                        // object's toString is JSON, so LOGIN_SUCCESS with {"a":1} becomes
                        // cabbage.onResult("LOGIN_SUCCESS",{"a":1}).
                        Cocos2dxJavascriptJavaBridge.evalString("cabbage.onResult(" + JSONObject.quote(type) + "," + object + ")");
                    }
                });
            }
        });
        // The SDK receives the phone-state and fine-location permissions to handle. The reward
        // video and push managers are set up only after it.
        CabbageSDK.getsInst().onCreate(this, Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION));
        RewardVideoManager.getInstance().init(this, this);
        PushManager.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CabbageSDK.getsInst().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CabbageSDK.getsInst().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CabbageSDK.getsInst().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CabbageSDK.getsInst().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CabbageSDK.getsInst().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CabbageSDK.getsInst().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CabbageSDK.getsInst().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CabbageSDK.getsInst().onActivityResult(requestCode, resultCode, data);
    }
}
