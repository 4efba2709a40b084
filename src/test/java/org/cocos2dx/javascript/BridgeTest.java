/*
 * Checks the reward-video and local-push bridges that AppActivity starts, by what they hand to the
 * game's script and to the notification manager. evaluated looks for an exact script string among
 * the log lines under the Cocos2dxJavascriptJavaBridge tag. notifications reads the shadow
 * notification manager. Time is driven with Sdk.idle and Sdk.await on the main looper, so every
 * delay here is looper clock, not wall time.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cabbage.ad.report.CabbageADUtil;

import org.cocos2dx.javascript.TTAd.RewardVideoManager;
import org.cocos2dx.javascript.localPush.PushManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import sdktest.Game;
import sdktest.Sdk;

/** The game's reward-video and local-push bridges, started by AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Matches the whole message, so a script with any extra text does not count.
     */
    private static boolean evaluated(String script) {
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().anyMatch(item -> item.msg.equals(script));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void rewardVideoLoadsShowsAndReportsToTheScript() throws Exception {
        Game.start();
        RewardVideoManager.loadAd(0);
        Sdk.await("load finished", () -> evaluated("aft.ttAdManager.loadAdFinish()"));

        // Showing without a reward report counts as a skip: adSkip reaches the script and
        // adShowFinish does not.
        RewardVideoManager.showAd();
        Sdk.await("skipped", () -> evaluated("aft.ttAdManager.adSkip()"));
        assertFalse(evaluated("aft.ttAdManager.adShowFinish()"));

        RewardVideoManager.loadAd(0);
        // AD_REWARD turns into adShowFinish within 50 ms of looper time. AD_CLOSE's adClose only
        // arrives later, which is why the check after 50 ms must be false and the await must then
        // find it.
        CabbageADUtil.report("AD_REWARD");
        Sdk.idle(50);
        assertTrue(evaluated("aft.ttAdManager.adShowFinish()"));
        CabbageADUtil.report("AD_CLOSE");
        Sdk.idle(50);
        assertFalse(evaluated("aft.ttAdManager.adClose()"));
        Sdk.await("closed", () -> evaluated("aft.ttAdManager.adClose()"));
    }

    @Test
    public void localPushShowsWhenItIsDueAndCanBeCancelled() throws Exception {
        Game.start();
        // The delay is seconds given as a string. With 60, nothing shows at 59 s, and by 60.5 s
        // the notification is there with id 1, the first id.
        PushManager.addNotification("60", "体力已满", "快来继续冒险");
        Sdk.idle(59_000);
        assertEquals(0, notifications().size());
        Sdk.idle(1_500);
        Notification shown = notifications().getNotification(1);
        assertEquals("体力已满", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来继续冒险", shown.extras.getString(Notification.EXTRA_TEXT));

        // Cancelling before the 30 s are up means id 2 is never posted, so only the first
        // notification remains.
        PushManager.addNotification("30", "second", "second");
        PushManager.cancelLocalNotification();
        Sdk.idle(60_000);
        assertNull(notifications().getNotification(2));
        assertEquals(1, notifications().size());
    }

    @Test
    public void aDelayThatIsNotANumberLeavesTheIdUnused() throws Exception {
        Game.start();
        try {
            // A delay that is not a number makes addNotification throw NumberFormatException
            // without using up an id, so the next notification still gets id 1.
            PushManager.addNotification("soon", "t", "c");
            throw new AssertionError("no NumberFormatException");
        } catch (NumberFormatException expected) {
            // the id stays for the next notification
        }
        PushManager.addNotification("1", "t", "c");
        Sdk.idle(2_000);
        assertEquals("t", notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
