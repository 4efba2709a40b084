/*
 * Drives the platform's phone-binding, security-centre and real-name dialogs under Robolectric and
 * checks both what the dialogs show and what SdkServer ends up storing. Each test starts a Player
 * and sets any server switches, such as show_bindphone or show_idcard, before logging in. It then
 * finds dialogs by class with Sdk.awaitDialog and works their views by resource-id name. A
 * verification code can only be typed after it has been requested and SdkServer has issued it, so
 * the helpers wait for it and read it back with SdkServer.codeFor. The code "0000" is used as the
 * wrong one.
 */
package garmevik.jedigames.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import sdktest.Game;
import sdktest.Player;
import sdktest.Sdk;

/** Phone binding after login, the security centre and real-name checks. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * A well-formed 18-character ID number that both real-name dialogs accept; its 17-character
     * prefix is used later to trigger the invalid-number toast.
     */
    private static final String ID = "110101199003074514";

    /**
     * Works for any TextView subclass, including EditText fields; a view of another type fails
     * with ClassCastException.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) Sdk.view(dialog, id)).getText().toString();
    }

    /** Logs the registered account in, logs out, and opens its security centre from the login screen. */
    private static GarmeVikActivitySecurity securityCentre(Player player, String account) throws Exception {
        // A full login comes first so the account is known on this device; the security button
        // refuses accounts that never logged in here, as securityNeedsAnAccountLoggedInHere shows.
        player.login();
        Game.loginOnScreen(account, "secret99");
        player.awaitLogin();
        // Logging out and calling login again brings back the login dialog, which is where the
        // security centre is opened from.
        GarmeVikPlatform.getInstance().doLogout();
        player.login();
        GarmeVikActivityLogin login = Sdk.awaitDialog(GarmeVikActivityLogin.class);
        Sdk.type(login, "garmevik_editTextAccount", account);
        // The same one-second idle comes before the security click in
        // securityNeedsAnAccountLoggedInHere, so both tests reach the button the same way.
        Sdk.idle(1000);
        Sdk.click(login, "garmevik_login_security");
        return Sdk.awaitDialog(GarmeVikActivitySecurity.class);
    }

    /**
     * Returns only once SdkServer holds a code for this phone, so callers can read it with codeFor
     * right away.
     */
    private static void sendCode(Dialog bind, String phone) {
        Sdk.type(bind, "garmevik_editTextPhoneNumber", phone);
        Sdk.click(bind, "garmevik_btnGetVerifyCode");
        Sdk.await("sms code", () -> SdkServer.codeFor(phone) != null);
    }

    /**
     * Does not wait for the bind to finish; each caller awaits its own end state.
     */
    private static void sendCodeAndBind(Dialog bind, String phone) {
        sendCode(bind, phone);
        Sdk.type(bind, "garmevik_editTextVerifyCode", SdkServer.codeFor(phone));
        Sdk.click(bind, "garmevik_btnBindPhone");
    }

    @Test
    public void loginAsksForAPhoneAndBindsIt() throws Exception {
        Player player = Player.start();
        // Must be set before registerAndLogin so the login response asks for a phone binding.
        SdkServer.settings.put("show_bindphone", "1");
        player.registerAndLogin("binder01", "secret01");
        GarmeVikActivityBindPhone bind = Sdk.awaitDialog(GarmeVikActivityBindPhone.class);
        // The bind dialog is pre-filled with the account that is logging in.
        assertEquals("binder01", text(bind, "garmevik_bing_phone_etaccount"));
        // "12345" is too short a number, so the client refuses it without sending anything; the
        // phone_code request list is still empty after 200 ms.
        Sdk.type(bind, "garmevik_editTextPhoneNumber", "12345");
        Sdk.click(bind, "garmevik_btnGetVerifyCode");
        Sdk.idle(200);
        assertTrue(SdkServer.requests("POST", "/api/user/phone_code").isEmpty());

        sendCode(bind, "13700137000");
        Sdk.type(bind, "garmevik_editTextVerifyCode", "0000");
        Sdk.click(bind, "garmevik_btnBindPhone");
        // A wrong code leaves the dialog open and writes no phone into the local user store.
        Sdk.await("wrong code refused", () -> "验证码错误".equals(Sdk.toast()));
        assertFalse(GarmeVikLocalUser.sLocalUsers.toString().contains("13700137000"));
        Sdk.type(bind, "garmevik_editTextVerifyCode", SdkServer.codeFor("13700137000"));
        Sdk.click(bind, "garmevik_btnBindPhone");
        // The first phone_code request, the one sent for binding, carries type "1".
        assertEquals("1", SdkServer.requests("POST", "/api/user/phone_code").get(0).get("type"));
        // The login callback only fires after a successful binding, and it reports code 0.
        player.awaitLogin();
        assertEquals(0, (int) player.code);
        assertEquals("13700137000", SdkServer.account("binder01").getString("phone"));
    }

    @Test
    public void securityCentreBindsAPhoneForAnAccountWithout() throws Exception {
        Player player = Player.start();
        Game.register("centre01", "secret99");
        GarmeVikActivitySecurity security = securityCentre(player, "centre01");
        // For an account without a phone, the phone entry opens the BindPre dialog rather than the
        // phone detail.
        Sdk.click(security, "garmevik_phone_part");
        GarmeVikActivityBindPre bind = Sdk.awaitDialog(GarmeVikActivityBindPre.class);
        sendCodeAndBind(bind, "13600136000");
        // A successful bind closes BindPre and returns to the login dialog.
        Sdk.await("login screen", () -> Sdk.dialog(GarmeVikActivityBindPre.class) == null
                && Sdk.dialog(GarmeVikActivityLogin.class) != null);
        assertEquals("13600136000", SdkServer.account("centre01").getString("phone"));
    }

    @Test
    public void securityCentreShowsUnbindsAndChangesThePhone() throws Exception {
        Player player = Player.start();
        Game.register("centre02", "secret99");
        // The phone is put on the server account before login, so the phone entry opens the detail
        // dialog.
        SdkServer.account("centre02").put("phone", "13500135000");
        GarmeVikActivitySecurity security = securityCentre(player, "centre02");
        Sdk.click(security, "garmevik_phone_part");
        GarmeVikActivityPhoneDetail detail = Sdk.awaitDialog(GarmeVikActivityPhoneDetail.class);
        // The masked number keeps the first four and last three digits, for example 13500135000
        // becomes 1350****000.
        assertEquals("1350****000", text(detail, "garmevik_phone_tvphone"));

        Sdk.click(detail, "garmevik_phone_unbind");
        GarmeVikActivityUnbind unbind = Sdk.awaitDialog(GarmeVikActivityUnbind.class);
        Sdk.click(unbind, "garmevik_unbind_btncode");
        Sdk.await("sms code", () -> SdkServer.codeFor("13500135000") != null);
        Sdk.type(unbind, "garmevik_unbind_etcode", SdkServer.codeFor("13500135000"));
        Sdk.click(unbind, "garmevik_unbind_btn");
        // Unbinding only needs a code sent to the bound number, so no number is typed.
        Sdk.await("unbound", () -> Sdk.dialog(GarmeVikActivityUnbind.class) == null);
        // After unbinding, the server holds NO_PHONE and the local store holds "0", which
        // searchLocalUserInfo loads into currentPhoneNumber.
        assertEquals(SdkServer.NO_PHONE, SdkServer.account("centre02").getString("phone"));
        GarmeVikLocalUser.searchLocalUserInfo(player.activity, "centre02");
        assertEquals("0", GarmeVikSDKBean.currentPhoneNumber);

        // The security centre has been left, so the phone is restored both on the server and in
        // the local store, and the detail dialog is opened directly.
        SdkServer.account("centre02").put("phone", "13500135000");
        GarmeVikLocalUser.updateLocalUserInfo(player.activity, "centre02", GarmeVikLocalUser.PHONE_NUMBER, "13500135000");
        GarmeVikLocalUser.searchLocalUserInfo(player.activity, "centre02");
        GarmeVikShowUi.showPhoneDetail(player.activity);
        Sdk.click(Sdk.awaitDialog(GarmeVikActivityPhoneDetail.class), "garmevik_phone_change");
        GarmeVikActivityChangeBind change = Sdk.awaitDialog(GarmeVikActivityChangeBind.class);
        // Changing the number first proves ownership of the old one: a wrong code is refused, and
        // the right code moves on to BindPre for the new number.
        Sdk.type(change, "garmevik_change_bind_etphone", "13500135000");
        Sdk.click(change, "garmevik_change_bind_btncode");
        Sdk.await("sms code", () -> SdkServer.codeFor("13500135000") != null);
        Sdk.type(change, "garmevik_change_bind_etcode", "0000");
        Sdk.click(change, "garmevik_change_bind_btn");
        Sdk.await("refusal", () -> "验证码错误".equals(Sdk.toast()));
        Sdk.type(change, "garmevik_change_bind_etcode", SdkServer.codeFor("13500135000"));
        Sdk.click(change, "garmevik_change_bind_btn");
        sendCodeAndBind(Sdk.awaitDialog(GarmeVikActivityBindPre.class), "13400134000");
        // Polled, because the bind that sendCodeAndBind starts completes asynchronously.
        Sdk.await("new phone", () -> "13400134000".equals(SdkServer.account("centre02").optString("phone")));
    }

    @Test
    public void securityCentreVerifiesTheIdCardOrShowsItMasked() throws Exception {
        Player player = Player.start();
        Game.register("centre03", "secret99");
        GarmeVikActivitySecurity security = securityCentre(player, "centre03");
        Sdk.click(security, "garmevik_certification_part");
        GarmeVikActivityRealVerifyPre pre = Sdk.awaitDialog(GarmeVikActivityRealVerifyPre.class);
        // Name and ID number go into the fields with ids garmevik_editTextPwd1 and
        // garmevik_editTextPwd2.
        Sdk.type(pre, "garmevik_editTextPwd1", "李四");
        Sdk.type(pre, "garmevik_editTextPwd2", ID);
        Sdk.click(pre, "garmevik_btnRegist");
        Sdk.awaitDialog(GarmeVikActivityAuthentication.class);
        assertEquals("李四", SdkServer.account("centre03").getString("idcard_name"));

        // Reloading the local user info lets showIDCardInfo see that the account is verified, so
        // it shows the same dialog filled with masked values.
        GarmeVikLocalUser.searchLocalUserInfo(player.activity, "centre03");
        GarmeVikShowUi.showIDCardInfo(player.activity);
        Sdk.idle(100);
        pre = Sdk.dialog(GarmeVikActivityRealVerifyPre.class);
        // The name keeps its first character, and the ID number keeps its first three and last
        // four characters.
        assertEquals("李*", text(pre, "garmevik_editTextPwd1"));
        assertEquals("110***********4514", text(pre, "garmevik_editTextPwd2"));
    }

    @Test
    public void securityNeedsAnAccountLoggedInHere() throws Exception {
        // "stranger" has never logged in on this device, so the security click shows a toast and
        // opens no security centre.
        Player.start().login();
        GarmeVikActivityLogin login = Sdk.awaitDialog(GarmeVikActivityLogin.class);
        Sdk.type(login, "garmevik_editTextAccount", "stranger");
        Sdk.idle(1000);
        Sdk.click(login, "garmevik_login_security");
        assertEquals("该账号未登录过，请先登录!", Sdk.toast());
        assertNull(Sdk.dialog(GarmeVikActivitySecurity.class));
    }

    @Test
    public void loginAsksForRealNameAndCompletesAfterIt() throws Exception {
        Player player = Player.start();
        // With show_idcard on, login stops at the real-name dialog before the game is told
        // anything.
        SdkServer.settings.put("show_idcard", "1");
        player.registerAndLogin("real0001", "secret01");
        GarmeVikActivityRealVerify verify = Sdk.awaitDialog(GarmeVikActivityRealVerify.class);
        assertEquals("real0001", text(verify, "garmevik_et_account"));
        Sdk.type(verify, "garmevik_editTextPwd1", "Tom");
        Sdk.type(verify, "garmevik_editTextPwd2", ID);
        Sdk.click(verify, "garmevik_btnRegist");
        Sdk.idle(50);
        // A Latin name fails the name check, and the 17-character ID fails the number check;
        // neither attempt reaches the server.
        assertEquals("请输入正确姓名", Sdk.toast());
        Sdk.type(verify, "garmevik_editTextPwd1", "王五");
        Sdk.type(verify, "garmevik_editTextPwd2", "11010119900307451");
        Sdk.click(verify, "garmevik_btnRegist");
        Sdk.idle(50);
        assertEquals("非法身份证号", Sdk.toast());
        assertTrue(SdkServer.requests("POST", "/api/user/idcard").isEmpty());

        Sdk.type(verify, "garmevik_editTextPwd2", ID);
        Sdk.click(verify, "garmevik_btnRegist");
        GarmeVikActivityAuthentication pass = Sdk.awaitDialog(GarmeVikActivityAuthentication.class);
        // The game is not told of the login until the pass dialog is confirmed; after that the
        // server has is_idcard "1".
        assertNull(player.code);
        Sdk.click(pass, "garmevik_authentication_pass_btn");
        player.awaitLogin();
        assertEquals("1", SdkServer.account("real0001").getString("is_idcard"));
    }

    @Test
    public void forcedRealNameCannotBeSkipped() throws Exception {
        Player player = Player.start();
        SdkServer.settings.put("show_idcard", "1");
        SdkServer.settings.put("is_force_idcard", "1");
        player.registerAndLogin("real0002", "secret02");
        GarmeVikActivityRealVerify verify = Sdk.awaitDialog(GarmeVikActivityRealVerify.class);
        // With is_force_idcard on, Back only shows a toast: the dialog stays open and login never
        // completes.
        Sdk.click(verify, "garmevik_btnBack");
        Sdk.idle(1000);
        assertEquals("请实名认证后继续游戏!", Sdk.toast());
        assertNotNull(Sdk.dialog(GarmeVikActivityRealVerify.class));
        assertNull(player.code);
    }
}
