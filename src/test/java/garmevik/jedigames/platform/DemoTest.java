/*
 * Robolectric tests of the platform's demo screens and of role reporting. They drive the demo's
 * buttons and check the activities it starts, the toasts, the test server's requests and
 * GarmeVikSDKBean. The role test reads the data helper's private level by reflection.
 */
package garmevik.jedigames.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import sdktest.Game;
import sdktest.Player;
import sdktest.Sdk;

/** Role info to the platform, and the platform's demo app. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    /**
     * Waits until the host has queued an intent for the given class, then takes that intent off
     * the queue and builds the activity from it. Each call therefore consumes exactly one started
     * intent.
     */
    private static Activity started(Activity from, Class<? extends Activity> type) {
        Sdk.await(type.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void demoLogsInPaysAndLogsOut() throws Exception {
        Player player = Player.start();
        Game.register("demo0001", "secret01");
        ((View) Sdk.view(player.activity, "btnStart")).performClick();
        Game.loginOnScreen("demo0001", "secret01");
        // A successful login on the screen must start the second demo activity, which shows the
        // user id.
        Activity second = started(player.activity, GarmeVikSecondActivity.class);
        String userId = SdkServer.account("demo0001").getString("user_id");
        assertEquals("用户id =" + userId, ((TextView) Sdk.view(second, "textView3")).getText().toString());

        ((View) Sdk.view(second, "garmevik_second_pay")).performClick();
        GarmeVikWebView page = (GarmeVikWebView) started(player.activity, GarmeVikWebView.class);
        // The first pay/create request must carry the logged-in user's id.
        assertEquals(userId, SdkServer.requests("POST", "/api/pay/create").get(0).get("user_id"));
        // A pay result of code 0 must come back to the demo as a toast showing both the code and
        // the message.
        page.onPayResult(0, "GV-demo");
        Sdk.idle(100);
        assertEquals("支付结果code=0; msg=GV-demo", Sdk.toast());

        ((View) Sdk.view(second, "garmevik_second_logout")).performClick();
        // Logging out finishes the second activity and clears the logged-in flag.
        assertTrue(second.isFinishing());
        assertFalse(GarmeVikSDKBean.isLogined);
    }

    @Test
    public void demoGuestLoginAndVerifyButtons() throws Exception {
        Player player = Player.start();
        ((View) Sdk.view(player.activity, "garmevik_start_guest")).performClick();
        Sdk.await("guest login", () -> GarmeVikSDKBean.isLogined);
        ((View) Sdk.view(player.activity, "garmevik_start_verify")).performClick();
        // The guest button makes exactly one register_guest request, and verify then opens the
        // real-name dialog.
        Sdk.awaitDialog(GarmeVikActivityVerify2CP.class);
        assertEquals(1, SdkServer.requests("POST", "/api/user/register_guest").size());
    }

    @Test
    public void roleInfoFlagsTheCreatedRoleThenTracksItsLevel() throws Exception {
        Player player = Player.start();
        player.signIn("role0001", "secret01");
        GarmeVikRoleInfo role = new GarmeVikRoleInfo();
        role.cpServerId = "s1";
        role.cpUid = "r1";
        role.cpUserName = "剑客";
        role.cpUserLevel = "5";
        GarmeVikPlatform.getInstance().submitRoleInfo(role);
        // The first submission records the role as created, under "jedidata_" plus the user id in
        // the activity's preferences, but leaves the tracked level at 0.
        assertTrue(player.activity.getPreferences(Context.MODE_PRIVATE).getBoolean("jedidata_" + player.userId, false));
        assertEquals(0, level());

        GarmeVikPlatform.getInstance().submitRoleInfo(role);
        role.cpUserLevel = "7";
        GarmeVikPlatform.getInstance().submitRoleInfo(role);
        // Submitting level 7 raises the tracked level to 7.
        assertEquals(7, level());
        role.cpUserLevel = "6";
        GarmeVikPlatform.getInstance().submitRoleInfo(role);
        // Submitting 6 afterwards leaves the level at 7, so it only ever increases here.
        assertEquals(7, level());
    }

    private static int level() throws Exception {
        // The test depends on the private field name mlevel and fails if that field is renamed.
        Field level = GarmeVikDataHelper.class.getDeclaredField("mlevel");
        level.setAccessible(true);
        return level.getInt(GarmeVikDataHelper.getsInstance());
    }
}
