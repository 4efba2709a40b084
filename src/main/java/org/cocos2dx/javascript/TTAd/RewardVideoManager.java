/*
 * Connects a reward-ad module to the game's JavaScript layer. init stores the activity and
 * registers one callback that turns the module's event strings into JavaScript calls, each run on
 * the GL thread. loadAd and showAd send their requests to the module on the UI thread. The static
 * flags isShowAd and showAdSuccess carry state from the show and reward events to the close event:
 * a close that follows a reward reports adClose, any other close reports adSkip, and both are
 * delayed 800 ms. init must run before loadAd or showAd because both dereference mainActive.
 */
package org.cocos2dx.javascript.TTAd;

import android.content.Context;
import android.util.Log;

import cabbage.ad.module.CabbageADModule;
import cabbage.ad.report.CabbageADCallback;
import cabbage.ad.report.CabbageADUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Combines a lazily created instance, needed only to call init, with static state and static entry
 * points; getInstance is unsynchronized, so the first call should come from a single thread.
 */
public class RewardVideoManager{
    private static RewardVideoManager mInstance;
    static AppActivity mainActive;
    private static Context mainActiveContext;
    private static String TAG = "RewardVideoManager";
    /**
     * Set true by RewardAdShowRunnable after the show request and set false on AD_CLOSE.
     */
    static boolean isShowAd;
    private static boolean mHasShowDownloadActive = false;
    private static int errorCode;    //广告错误码
    /**
     * Set by AD_REWARD and cleared by loadAd and AD_CLOSE, so it only describes the ad currently
     * being shown.
     */
    private static boolean showAdSuccess;//广告是否显示成功

    public static RewardVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new RewardVideoManager();
        }
        return mInstance;
    }

    public void init(Context context, AppActivity appActive) {
        mainActiveContext = context;
        mainActive = appActive;
        CabbageADUtil.setCallback(new CabbageADCallback() {
            @Override
            public void callback(String s) {
                // Event strings not listed here fall through the switch and do nothing.
                switch (s) {
                    case "AD_LOAD_SUCCESS"://广告加载成功
                        Log.e(TAG,"AD_LOAD_SUCCESS");
                        mainActive.runOnGLThread(new Runnable() {
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("aft.ttAdManager.loadAdFinish()");
                            }
                        });
                        break;
                    case "AD_REWARD"://广告奖励达成
                        Log.e(TAG,"AD_REWARD");
                        showAdSuccess = true;
                        mainActive.runOnGLThread(new Runnable() {
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("aft.ttAdManager.adShowFinish()");
                            }
                        });
                        break;
                    case "AD_CLOSE"://广告关闭
                        Log.e(TAG,"AD_CLOSE");
                        // For AD_REWARD followed by AD_CLOSE, adClose is sent; for AD_CLOSE with
                        // no reward, adSkip is sent.
                        if (showAdSuccess){
                            final Timer timer = new Timer() ;
                            TimerTask task= new TimerTask(){
                                public void run(){
                                    mainActive.runOnGLThread(new Runnable() {
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("aft.ttAdManager.adClose()");
                                        }
                                    });
                                    // One task per timer, so its thread ends here.
                                    timer.cancel();
                                }
                            } ;
                            // The JavaScript call is made after 800 ms from the timer's own thread
                            // and then posted to the GL thread, while the flags below are reset
                            // right away, before the timer fires.
                            timer.schedule(task, 800);
                        } else {
                            final Timer timer = new Timer() ;
                            TimerTask task= new TimerTask(){
                                public void run(){
                                    mainActive.runOnGLThread(new Runnable() {
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("aft.ttAdManager.adSkip()");
                                        }
                                    });
                                    timer.cancel();
                                }
                            } ;
                            timer.schedule(task, 800);
                        }
                        // Resetting both flags here means a later close that has no new reward
                        // counts as a skip.
                        isShowAd = false;
                        showAdSuccess = false;
                        break;
                }
            }
        });
    }

    public static Context getContext() {
        return mainActiveContext;
    }

    public static void loadAd(int adIndex) {
        Log.e(TAG, "loadAd");
        //加载广告
        showAdSuccess = false;
        // The module call is posted to the UI thread, and AD_LOAD_SUCCESS reports back through the
        // callback registered in init.
        mainActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CabbageADModule.onLoadAD(1, AppActivity.user_id, "jiangli", 3);
            }
        });
    }

    /**
     * Shows the loaded reward ad on the UI thread.
     */
    public static void showAd() {
        // The show itself is reported asynchronously through the AD_REWARD and AD_CLOSE events.
        mainActive.runOnUiThread(new RewardAdShowRunnable());
    }

    public static void playVideoAd(){
        Cocos2dxJavascriptJavaBridge.evalString("aft.ttAdManager.adClose()");
    }
}
