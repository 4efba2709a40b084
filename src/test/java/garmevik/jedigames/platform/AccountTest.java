/*
 * Robolectric tests that drive the platform's account dialogs through the sdktest helpers. Each
 * test checks up to three things together: what the game heard (Player.code, userId, token), what
 * the SdkServer test server received, and what GarmeVikLocalUser stored on the device. Sdk.restart
 * is used where a check must hold across a new start, so values there come back from storage
 * rather than from memory.
 */
package garmevik.jedigames.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;
import sdktest.Game;
import sdktest.Player;
import sdktest.Sdk;

/** Account login, register, guest and password recovery on the platform's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reads a TextView's current text from a dialog by resource name, so a test can check what a
     * screen filled in by itself.
     */
    private static String text(android.app.Dialog dialog, String id) {
        return ((TextView) Sdk.view(dialog, id)).getText().toString();
    }

    @Test
    public void accountLoginReachesTheGameAndIsSaved() throws Exception {
        Player player = Player.start();
        player.signIn("player11", "secret11");
        // signIn runs a full login, so code 0 and the server's user_id and token for player11 must
        // match what the game received. The account must also now be saved and marked current.
        assertEquals(0, (int) player.code);
        assertEquals(SdkServer.account("player11").getString("user_id"), player.userId);
        assertEquals(SdkServer.account("player11").getString("token"), player.token);
        assertTrue(GarmeVikLocalUser.searchLocalUserInfo(player.activity, "player11"));
        assertEquals("player11", GarmeVikSDKBean.currentAccount);

        // After logout, the login dialog opens and both fields are cleared, so any values that
        // appear later can only come from the saved-account list.
        GarmeVikPlatform.getInstance().doLogout();
        player.login();
        GarmeVikActivityLogin login = Sdk.awaitDialog(GarmeVikActivityLogin.class);
        Sdk.type(login, "garmevik_editTextAccount", "");
        Sdk.type(login, "garmevik_editTextPwd", "");
        Sdk.click(login, "garmevik_btnListAccount");
        // The account list popup appears asynchronously, so the idle lets it show before the
        // latest popup is fetched.
        Sdk.idle(100);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(Sdk.id("garmevik_show_acc"));
        // Row 0 is player11 because it is the only saved account at this point.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("player11", ((TextView) row.findViewById(Sdk.id("garmevik_text_account"))).getText().toString());
        // Tapping a row copies its account and saved password into the login fields.
        row.findViewById(Sdk.id("garmevik_rl_acc")).performClick();
        assertEquals("player11", text(login, "garmevik_editTextAccount"));
        assertEquals("secret11", text(login, "garmevik_editTextPwd"));
        // The row's close button deletes the saved entry. The test checks this in memory now and
        // again from storage after a restart.
        row.findViewById(Sdk.id("garmevik_close_row")).performClick();
        assertFalse(GarmeVikLocalUser.searchLocalUserInfo(player.activity, "player11"));
        Sdk.restart();
        assertFalse(GarmeVikLocalUser.readLocalUser(player.activity));
    }

    @Test
    public void loginErrorsStayOnTheLoginScreen() throws Exception {
        Player player = Player.start().login();
        Game.register("player12", "secret12");
        // An empty password is refused on the device: the toast appears and no login request
        // reaches the server.
        Game.loginOnScreen("player12", "");
        Sdk.idle(100);
        assertEquals("账号或者密码不能为空!", Sdk.toast());
        assertTrue(SdkServer.requests("POST", "/api/user/login").isEmpty());

        // A wrong password does reach the server. Its refusal shows as a toast, the login dialog
        // stays open, and the game is never called, so code stays null.
        Game.loginOnScreen("player12", "wrong-pass");
        Sdk.await("refusal", () -> "账号或密码错误".equals(Sdk.toast()));
        assertNotNull(Sdk.dialog(GarmeVikActivityLogin.class));
        assertNull(player.code);
    }

    @Test
    public void theLastAccountLogsInByItselfOnTheNextStart() throws Exception {
        // first exists only to log player13 in once, which makes it the last saved account.
        Player first = Player.start().login();
        Game.register("player13", "secret13");
        Game.loginOnScreen("player13", "secret13");
        first.awaitLogin();

        Sdk.restart();
        // After a restart, opening the login with no typing must log the saved account in by
        // itself.
        Player next = Player.open().login();
        next.awaitLogin();
        assertEquals(SdkServer.account("player13").getString("user_id"), next.userId);
    }

    @Test
    public void registerWithAPhoneCodeLogsTheNewAccountIn() throws Exception {
        Player player = Player.start().login();
        Sdk.click(Sdk.awaitDialog(GarmeVikActivityLogin.class), "garmevik_login_register");
        GarmeVikActivityRegist regist = Sdk.awaitDialog(GarmeVikActivityRegist.class);
        Sdk.type(regist, "garmevik_editTextAccount", "newbie01");
        Sdk.type(regist, "garmevik_editTextPwd1", "pass0001");
        Sdk.type(regist, "garmevik_register_etphone", "13800138000");
        Sdk.click(regist, "garmevik_register_btncode");
        Sdk.await("sms code", () -> SdkServer.codeFor("13800138000") != null);
        // A code requested for registration is sent with type 3. Password recovery below sends
        // type 2.
        assertEquals("3", SdkServer.requests("POST", "/api/user/phone_code").get(0).get("type"));
        // The code is looked up on the test server by phone number here and by account name in the
        // recovery test.
        Sdk.type(regist, "garmevik_register_etcode", SdkServer.codeFor("13800138000"));
        Sdk.click(regist, "garmevik_login_enter");
        player.awaitLogin();
        assertEquals(0, (int) player.code);
        assertEquals(SdkServer.account("newbie01").getString("user_id"), player.userId);
        assertEquals("13800138000", SdkServer.account("newbie01").getString("phone"));
    }

    @Test
    public void registerChecksLengthsAndTheAgreement() throws Exception {
        Player.start().login();
        Sdk.click(Sdk.awaitDialog(GarmeVikActivityLogin.class), "garmevik_login_register");
        GarmeVikActivityRegist regist = Sdk.awaitDialog(GarmeVikActivityRegist.class);
        // "short" has 5 characters, one below the range in the expected toast, so the account
        // check fires first.
        Sdk.type(regist, "garmevik_editTextAccount", "short");
        Sdk.type(regist, "garmevik_editTextPwd1", "pass0001");
        Sdk.click(regist, "garmevik_login_enter");
        Sdk.idle(50);
        assertEquals("账号必须为6-14位", Sdk.toast());
        Sdk.type(regist, "garmevik_editTextAccount", "longenough");
        // The account now has 10 characters and passes, while the password has 16, two above the
        // range.
        Sdk.type(regist, "garmevik_editTextPwd1", "pass000100000000");
        Sdk.click(regist, "garmevik_login_enter");
        Sdk.idle(50);
        assertEquals("密码必须为6-14位", Sdk.toast());
        ((android.widget.CheckBox) Sdk.view(regist, "garmevik_radio_button")).setChecked(false);
        // The password still has 16 characters, yet the agreement toast appears. So the agreement
        // box is checked before the lengths. None of the three attempts sends register_account.
        Sdk.click(regist, "garmevik_login_enter");
        Sdk.idle(50);
        assertEquals("请先同意用户协议。", Sdk.toast());
        assertTrue(SdkServer.requests("POST", "/api/user/register_account").isEmpty());
    }

    @Test
    public void guestLinksShowTheMadeAccountAndCompleteTheLogin() throws Exception {
        Player player = Player.start().login();
        Sdk.click(Sdk.awaitDialog(GarmeVikActivityLogin.class), "garmevik_login_register");
        Sdk.click(Sdk.awaitDialog(GarmeVikActivityRegist.class), "garmevik_register_guest");
        GarmeVikDialogAcc info = Sdk.awaitDialog(GarmeVikDialogAcc.class);
        // The dialog shows a label prefix before the generated account. Stripping the prefix gives
        // the name to look up on the server.
        String account = text(info, "garmevik_account").replace("账号 : ", "");
        assertEquals("密码 : " + SdkServer.account(account).getString("password"), text(info, "garmevik_password"));
        // Showing the generated account does not log in yet. The game hears of it only after
        // confirm.
        assertNull(player.code);
        Sdk.click(info, "garmevik_confirm");
        player.awaitLogin();
        assertEquals(SdkServer.account(account).getString("user_id"), player.userId);

        GarmeVikPlatform.getInstance().doLogout();
        Player second = player.login();
        // code is reset on the Player that login returned, so the final assertion proves a new
        // callback arrived.
        second.code = null;
        Sdk.idle(1000);
        // The tourist button goes straight to the account dialog, and confirming it completes a
        // second login with code 0.
        Sdk.click(Sdk.awaitDialog(GarmeVikActivityLogin.class), "garmevik_login_tourist");
        Sdk.click(Sdk.awaitDialog(GarmeVikDialogAcc.class), "garmevik_confirm");
        second.awaitLogin();
        assertEquals(0, (int) second.code);
    }

    @Test
    public void findPasswordSetsANewOneThatLogsIn() throws Exception {
        Player player = Player.start();
        Game.register("player14", "oldpass14");
        // The account gets a phone so that recovery has somewhere to send a code.
        SdkServer.account("player14").put("phone", "13900139000");
        player.login();
        GarmeVikActivityLogin login = Sdk.awaitDialog(GarmeVikActivityLogin.class);
        Sdk.type(login, "garmevik_editTextAccount", "player14");
        // The account typed on the login screen is carried into the recovery dialog.
        Sdk.click(login, "garmevik_textViewForgetPwd");
        GarmeVikActivityFindPwd find = Sdk.awaitDialog(GarmeVikActivityFindPwd.class);
        assertEquals("player14", text(find, "garmevik_forget_password_etaccount"));
        Sdk.click(find, "garmevik_forget_password_btncode");
        Sdk.await("sms code", () -> SdkServer.codeFor("player14") != null);
        assertEquals("2", SdkServer.requests("POST", "/api/user/phone_code").get(0).get("type"));
        // A two-digit code is rejected on the device, so no found request is made.
        Sdk.type(find, "garmevik_forget_password_etcode", "12");
        Sdk.click(find, "garmevik_forget_password_btn");
        Sdk.idle(100);
        assertTrue(SdkServer.requests("POST", "/api/user/found").isEmpty());
        Sdk.type(find, "garmevik_forget_password_etcode", SdkServer.codeFor("player14"));
        Sdk.click(find, "garmevik_forget_password_btn");

        GarmeVikActivityNewPwd newPwd = Sdk.awaitDialog(GarmeVikActivityNewPwd.class);
        Sdk.type(newPwd, "garmevik_editTextPwd1", "newpass14");
        Sdk.type(newPwd, "garmevik_editTextPwd2", "otherpass");
        Sdk.click(newPwd, "garmevik_btnChangePwd");
        Sdk.idle(100);
        assertEquals(1, SdkServer.requests("POST", "/api/user/found").size());
        Sdk.type(newPwd, "garmevik_editTextPwd2", "newpass14");
        Sdk.click(newPwd, "garmevik_btnChangePwd");

        player.awaitLogin();
        // Several login dialogs may have been shown during the flow. The loop keeps the last one,
        // which must already hold the account and the new password.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog again = null;
        for (Dialog d : shown) {
            again = d instanceof GarmeVikActivityLogin ? d : again;
        }
        assertEquals("player14", text(again, "garmevik_editTextAccount"));
        assertEquals("newpass14", text(again, "garmevik_editTextPwd"));
        assertEquals("newpass14", SdkServer.account("player14").getString("password"));
        assertEquals(0, (int) player.code);
    }

    @Test
    public void savedAccountsAreWrittenReadAndDeleted() throws Exception {
        Player player = Player.start();
        GarmeVikLocalUser.writeLocalUser(player.activity, "acc1", "pw1", "2026-01-01 10:00:00", "0", "0", "0", "t1");
        GarmeVikLocalUser.writeLocalUser(player.activity, "acc2", "pw2", "2026-01-02 10:00:00", "13800138000", "0", "0", "t2");
        // acc1 is written twice. The later write replaces the earlier entry rather than adding a
        // row, so only two accounts remain, and acc1 carries pw1b and t3.
        GarmeVikLocalUser.writeLocalUser(player.activity, "acc1", "pw1b", "2026-01-03 10:00:00", "0", "0", "0", "t3");
        Sdk.restart();
        assertTrue(GarmeVikLocalUser.readLocalUser(player.activity));
        assertEquals(2, GarmeVikLocalUser.sLocalUsers.length());
        // A successful search also loads the match into GarmeVikSDKBean's current password and
        // token.
        assertTrue(GarmeVikLocalUser.searchLocalUserInfo(player.activity, "acc1"));
        assertEquals("pw1b", GarmeVikSDKBean.currentPassword);
        assertEquals("t3", GarmeVikSDKBean.currentToken);
        // Deleting acc1 must leave acc2 untouched.
        GarmeVikLocalUser.delLocalUser(player.activity, "acc1");
        assertFalse(GarmeVikLocalUser.searchLocalUserInfo(player.activity, "acc1"));
        assertTrue(GarmeVikLocalUser.searchLocalUserInfo(player.activity, "acc2"));
    }

    @Test
    public void passwordFieldsDropSpaces() throws Exception {
        Player.start().login();
        EditText pwd = Sdk.view(Sdk.awaitDialog(GarmeVikActivityLogin.class), "garmevik_editTextPwd");
        // The first input filter turns a typed space into an empty string and returns null for any
        // other character. By InputFilter's contract, null keeps the character as typed.
        InputFilter filter = pwd.getFilters()[0];
        assertEquals("", filter.filter(" ", 0, 1, null, 0, 0).toString());
        assertNull(filter.filter("a", 0, 1, null, 0, 0));
    }
}
