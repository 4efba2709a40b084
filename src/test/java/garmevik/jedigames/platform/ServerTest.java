/*
 * Checks two things about the platform's traffic to SdkServer. Requests made in the background at
 * start-up do not put a GarmeVikLoading dialog on screen. An HTTP error status set through
 * SdkServer.settings surfaces as an error toast carrying that status, and the login does not
 * complete.
 */
package garmevik.jedigames.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;
import sdktest.Game;
import sdktest.Player;
import sdktest.Sdk;

/** The platform's calls reach the SDK server stand-in through the setting, and its failures reach the code's error paths. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Test
    public void backgroundCallsShowNoLoadingDialog() throws Exception {
        Player.start();
        // Activation is stored only after first_up has been answered, so the dialog scan below
        // runs after that request.
        Sdk.await("activation", () -> "1".equals(GarmeVikSDKBean.isActivation));
        assertEquals(1, SdkServer.requests("POST", "/api/user/first_up").size());
        // Checks every dialog shown so far, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!(dialog instanceof GarmeVikLoading));
        }
    }

    @Test
    public void aFailingServerReachesTheErrorPath() throws Exception {
        Player player = Player.start().login();
        Game.register("down0001", "secret01");
        // Set after registration, so the registration is unaffected and the on-screen login
        // receives the 503.
        SdkServer.settings.put("status", "503");
        Game.loginOnScreen("down0001", "secret01");
        Sdk.await("error toast", () -> "Error http code:503".equals(Sdk.toast()));
        // A null code means the login callback never fired.
        assertNull(player.code);
    }
}
