/*
 * Runs on the UI thread via showAd: requests the reward ad, then sets isShowAd.
 */
package org.cocos2dx.javascript.TTAd;

import cabbage.ad.module.CabbageADModule;

final class RewardAdShowRunnable implements Runnable {
    @Override
    public void run() {
        //显示广告
        CabbageADModule.onShowReawardAD(RewardVideoManager.mainActive);
        RewardVideoManager.isShowAd = true;
    }
}
