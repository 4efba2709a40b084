/*
 * Exercises CabbageSDK, the entry point AppActivity uses, from start-up initialisation and the
 * XXPermissions requests through server-checked login, guest login, role reports, exit, logout,
 * real-name verification and lifecycle forwarding to the floating view. A Game records callback
 * types and their JSON data in order in the parallel lists types and data. game.await blocks until
 * a given type arrives, and game.clear resets the record between phases. Permission answers are
 * injected by looking up XXPermissions' request fragment by tag and calling its result method
 * directly. Several tests rely on static state in CabbageSDKAPP, GarmeVikPlatform and
 * GarmeVikSDKBean.
 */
package jedi.cabbagesdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.qq.gdt.action.GDTAction;

import garmevik.jedigames.platform.GarmeVikActivityLogin;
import garmevik.jedigames.platform.GarmeVikActivityVerify2CP;
import garmevik.jedigames.platform.GarmeVikFloatView;
import garmevik.jedigames.platform.GarmeVikPlatform;
import garmevik.jedigames.platform.GarmeVikSDKBean;
import garmevik.jedigames.platform.HuChipayInfo;

import java.util.List;
import java.util.Map;

import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;
import sdktest.Game;
import sdktest.Sdk;

/** The game's calls into the aggregator SDK, as AppActivity runs them. */
@RunWith(RobolectricTestRunner.class)
public class CabbageSDKTest {

    /**
     * Matches by substring, so "REGISTER" matches any register line under the tag.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private Game loggedIn() throws Exception {
        return loggedIn(Game.start());
    }

    private Game loggedIn(Game game) throws Exception {
        return game.login("player01", "secret01");
    }

    @Test
    public void startInitialisesTheChannelAndTellsTheGameOnce() throws Exception {
        Game game = Game.start();
        // Start fills CabbageSDKAPP's static fields and gives the game activity to the platform.
        assertEquals("cabbage-app-key", CabbageSDKAPP.appKey);
        assertEquals("2001", CabbageSDKAPP.thirdChannelID);
        assertEquals("9999", CabbageSDKAPP.packageId);
        assertNotNull(CabbageSDKAPP.device_os);
        assertEquals(game.activity, GarmeVikPlatform.sActivity);
        Sdk.await("activation stored", () -> "1".equals(GarmeVikSDKBean.isActivation));
        // start_up is posted exactly once, while first_up only needs at least one GET.
        assertEquals(1, SdkServer.requests("POST", "/api/user/start_up").size());
        assertTrue(SdkServer.requests("GET", "/api/user/first_up").size() > 0);
        // A second AppActivity must not repeat the first-authorization callback; after 3 s the
        // count is still exactly 1.
        Robolectric.buildActivity(AppActivity.class).setup();
        Sdk.idle(3000);
        assertEquals(1, game.types.stream().filter("FIRST_AUTHORIZATION_SUCCESS"::equals).count());
    }

    /** Starts a new process's AppActivity and answers its permission request for phone state and storage. */
    private static ActivityController<AppActivity> startAnswering(Game game, int phoneState, int storage) throws Exception {
        // A fresh process clears static state so the permission request runs again, and listen
        // attaches the Game before the answer arrives. Results are given per permission in the
        // same order as asked: phone state first, storage second, with request code 1.
        Sdk.freshProcess();
        ActivityController<AppActivity> start = Robolectric.buildActivity(AppActivity.class).setup();
        game.listen();
        XXPermissions.RequestFragment request = (XXPermissions.RequestFragment)
                start.get().getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG);
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        request.onRequestPermissionsResult(1, asked, new int[]{phoneState, storage});
        return start;
    }

    @Test
    public void oneRefusedPermissionStillStartsTheChannel() throws Exception {
        Game game = new Game();
        // Refusing phone state while granting storage is enough to start the channel and open the
        // login dialog.
        Activity activity = startAnswering(game, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED).get();
        game.await("FIRST_AUTHORIZATION_SUCCESS");
        assertEquals(activity, GarmeVikPlatform.sActivity);
        CabbageSDK.getsInst().login();
        assertNotNull(Sdk.awaitDialog(GarmeVikActivityLogin.class));
    }

    @Test
    public void refusedPermissionsLeadToSettingsAndAreAskedAgain() throws Exception {
        Game game = new Game();
        ActivityController<AppActivity> start = startAnswering(game, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        Activity activity = start.get();
        Sdk.idle(5000);
        // With both refused, nothing starts: the platform has no activity and the game gets no
        // callbacks.
        assertNull(GarmeVikPlatform.sActivity);
        assertTrue(game.types.isEmpty());

        // Clearing earlier intents means the check below sees only the intent from the dialog's
        // negative button, which opens the app-details settings screen.
        shadowOf(activity).clearNextStartedActivities();
        start.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Sdk.idle(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Sdk.grantAll();
        // Resuming with every permission granted asks again and now succeeds.
        start.pause().resume();
        game.await("FIRST_AUTHORIZATION_SUCCESS");
        assertEquals(activity, GarmeVikPlatform.sActivity);
    }

    @Test
    public void loginIsCheckedWithTheServerBeforeTheGameHearsOfIt() throws Exception {
        Game game = loggedIn();
        // The data entry at the same index as the LOGIN_SUCCESS type holds that callback's JSON.
        JSONObject result = game.data.get(game.types.indexOf("LOGIN_SUCCESS"));
        assertEquals("0", result.getString("result"));
        assertEquals("1001", result.getString("game_id"));
        // The server check sends openid as the user id, access_token as the account's token, and a
        // sign; the user_id returned to the game matches as a number.
        Map<String, String> asked = SdkServer.requests("GET", "/api/user/login").get(0);
        String userId = SdkServer.account("player01").getString("user_id");
        assertEquals(userId, asked.get("openid"));
        assertEquals(SdkServer.account("player01").getString("token"), asked.get("access_token"));
        assertNotNull(asked.get("sign"));
        assertEquals(Integer.parseInt(userId), new JSONObject(result.getString("data")).getInt("user_id"));
    }

    @Test
    public void aServerRefusalGivesLoginFail() throws Exception {
        Game game = Game.start();
        Game.register("player02", "secret02");
        // login_code "3" makes the check fail, and the game receives its code and message in
        // LOGIN_FAIL.
        SdkServer.settings.put("login_code", "3");
        CabbageSDK.getsInst().login();
        Game.loginOnScreen("player02", "secret02");
        JSONObject fail = game.await("LOGIN_FAIL");
        assertEquals("3", fail.getString("result"));
        assertEquals("登录校验失败", fail.getString("msg"));
        assertFalse(game.types.contains("LOGIN_SUCCESS"));

        game.clear();
        SdkServer.settings.put("login_code", "0");
        // A zero code with empty data "{}" still gives LOGIN_FAIL.
        SdkServer.settings.put("login_data", "{}");
        CabbageSDK.getsInst().login();
        game.await("LOGIN_FAIL");
        assertFalse(game.types.contains("LOGIN_SUCCESS"));
    }

    @Test
    public void guestLoginNeedsNoScreen() throws Exception {
        Game game = Game.start();
        CabbageSDK.getsInst().doGuestLogin();
        JSONObject result = game.await("LOGIN_SUCCESS");
        assertEquals("0", result.getString("result"));
        assertNull(Sdk.dialog(GarmeVikActivityLogin.class));
        // Guest login shows no login dialog and makes a single register_guest request.
        assertEquals(1, SdkServer.requests("POST", "/api/user/register_guest").size());
    }

    @Test
    public void roleReportShowsTheDebugDialogAndReportsCreationOnly() throws Exception {
        Game game = Game.start();
        // The debug flag is a string, and "true" turns on the debug dialog for role reports.
        CabbageSDKAPP.is_show_debug_ui = "true";
        CabbageSDKACHV achv = new CabbageSDKACHV();
        achv.setRoleId("r-77");
        achv.setRoleName("剑客");
        achv.setServerID("s1");
        achv.setServerName("一区");
        achv.setLevel(12);
        achv.setDataType(1);
        CabbageSDK.getsInst().submitACHV(achv);
        AlertDialog debug = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("创建角色", shadowOf(debug).getTitle().toString());
        assertTrue(shadowOf(debug).getMessage().toString().contains("角色Id =r-77"));
        // Data type 1 is titled role creation and logs a GDT REGISTER with the role id.
        assertTrue(logged(GDTAction.TAG, "REGISTER {\"roleId\":\"r-77\"}"));

        // The log is cleared so that the REGISTER line from the first report cannot satisfy the
        // check below.
        ShadowLog.clear();
        achv.setDataType(3);
        CabbageSDK.getsInst().submitACHV(achv);
        // Data type 3 is titled role upgrade and logs no REGISTER.
        assertEquals("角色升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(logged(GDTAction.TAG, "REGISTER"));
    }

    @Test
    public void exitAsksFirstAndOnlyConfirmingExits() throws Exception {
        Game game = Game.start();
        CabbageSDK.getsInst().exitApp();
        // The negative button cancels the exit, and no EXIT_SUCCESS is reported.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Sdk.idle(100);
        assertFalse(game.types.contains("EXIT_SUCCESS"));
        CabbageSDK.getsInst().exitApp();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the positive button exits, reporting exit_existed "0".
        assertEquals("0", game.await("EXIT_SUCCESS").getString("exit_existed"));
    }

    @Test
    public void logoutLogsThePlatformOut() throws Exception {
        Game game = loggedIn();
        CabbageSDK.getsInst().logout();
        game.await("LOGOUT_SUCCESS");
        // After logout a payment is refused with a toast, which shows the platform itself is
        // logged out; the empty pay info and no-op callback are never used.
        GarmeVikPlatform.getInstance().doPay(new HuChipayInfo(), (code, msg) -> { });
        Sdk.idle(100);
        assertEquals("请先登录", Sdk.toast());
    }

    @Test
    public void aRecreatedGameActivityStillHearsTheChannel() throws Exception {
        Game game = Game.start();
        // After onDestroy, a new AppActivity with listen re-attached still receives channel
        // callbacks.
        CabbageSDK.getsInst().onDestroy(game.activity);
        Robolectric.buildActivity(AppActivity.class).setup();
        game.listen();
        CabbageSDK.getsInst().logout();
        game.await("LOGOUT_SUCCESS");
    }

    @Test
    public void verifyReportsTheIdCardToTheGame() throws Exception {
        Game game = loggedIn();
        CabbageSDK.getsInst().verify(game.activity);
        GarmeVikActivityVerify2CP verify = Sdk.awaitDialog(GarmeVikActivityVerify2CP.class);
        assertEquals("player01", ((TextView) Sdk.view(verify, "garmevik_et_account")).getText().toString());
        Sdk.type(verify, "garmevik_editTextPwd1", "张三");
        Sdk.type(verify, "garmevik_editTextPwd2", "110101199003074514");
        Sdk.click(verify, "garmevik_btnRegist");
        JSONObject result = game.await("VERIFY_RESULT");
        assertEquals("110101199003074514", result.getString("idCard_number"));
        assertEquals("张三", result.getString("idCard_name"));
        assertEquals("1", SdkServer.account("player01").getString("is_idcard"));

        // Log out and back in, so the verify dialog shows what the server stored rather than a
        // value left in the dialog.
        GarmeVikPlatform.getInstance().doLogout();
        game.clear();
        CabbageSDK.getsInst().login();
        Game.loginOnScreen("player01", "secret01");
        game.await("LOGIN_SUCCESS");
        CabbageSDK.getsInst().verify(game.activity);
        Sdk.idle(100);
        verify = Sdk.dialog(GarmeVikActivityVerify2CP.class);
        // The name keeps its first character and the ID number its first three and last four
        // characters, as in the platform's own real-name dialog.
        assertEquals("张*", ((TextView) Sdk.view(verify, "garmevik_editTextPwd1")).getText().toString());
        assertEquals("110***********4514", ((TextView) Sdk.view(verify, "garmevik_editTextPwd2")).getText().toString());
        game.clear();
        Sdk.click(verify, "garmevik_btnRegist");
        assertEquals("张三", game.await("VERIFY_RESULT").getString("idCard_name"));
        assertFalse(verify.isShowing());
        // Resubmitting the stored values reports them to the game and closes the dialog without a
        // second idcard request.
        assertEquals(1, SdkServer.requests("POST", "/api/user/idcard").size());
    }

    @Test
    public void aGuestVerifiesAsItself() throws Exception {
        Game game = Game.start();
        CabbageSDK.getsInst().doGuestLogin();
        game.await("LOGIN_SUCCESS");
        CabbageSDK.getsInst().verify(game.activity);
        GarmeVikActivityVerify2CP verify = Sdk.awaitDialog(GarmeVikActivityVerify2CP.class);
        String guest = ((TextView) Sdk.view(verify, "garmevik_et_account")).getText().toString();
        // The guest's generated account name is shown and serves as its SdkServer account key.
        assertTrue(guest.startsWith("guest"));
        Sdk.type(verify, "garmevik_editTextPwd1", "李四");
        Sdk.type(verify, "garmevik_editTextPwd2", "110101199507154321");
        Sdk.click(verify, "garmevik_btnRegist");
        assertEquals("李四", game.await("VERIFY_RESULT").getString("idCard_name"));
        assertEquals("1", SdkServer.account(guest).getString("is_idcard"));
    }

    @Test
    public void authorizeReportsGrantAndRefusal() throws Exception {
        Game game = Game.start();
        // READ_PHONE_STATE succeeds with no injected answer, while CAMERA and RECORD_AUDIO wait
        // for one; game.clear ensures the last failure comes from the RECORD_AUDIO request.
        CabbageSDK.getsInst().Authorize(Manifest.permission.READ_PHONE_STATE, false);
        assertTrue(game.types.contains("AUTHORIZATION_SUCCESS"));

        CabbageSDK.getsInst().Authorize(Manifest.permission.CAMERA, false);
        answer(game.activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertTrue(game.types.contains("AUTHORIZATION_FAIL"));

        game.clear();
        CabbageSDK.getsInst().Authorize(Manifest.permission.RECORD_AUDIO, true);
        answer(game.activity, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
        assertTrue(game.types.contains("AUTHORIZATION_FAIL"));
    }

    private static void answer(Activity activity, String permission, int result) {
        XXPermissions.RequestFragment request = (XXPermissions.RequestFragment)
                activity.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG);
        // Request code 1 is given with a single permission and a single result.
        request.onRequestPermissionsResult(1, new String[]{permission}, new int[]{result});
    }

    @Test
    public void logSwitchAndLifecycleReachTheChannel() throws Exception {
        CabbageSDK sdk = CabbageSDK.getsInst();
        // Only the message logged while the switch is on should appear under this tag.
        sdk.isShowLog(false);
        CabbageLog.debug("CabbageSDKTest", "hidden");
        sdk.isShowLog(true);
        CabbageLog.debug("CabbageSDKTest", "shown");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CabbageSDKTest");
        assertEquals(1, logs.size());
        assertEquals("shown", logs.get(0).msg);

        Game game = Game.start();
        // Set before login so the floating view appears; onPause hides it, onResume shows it and
        // onDestroy hides it.
        SdkServer.settings.put("float_url", SdkServer.HOST + "/center");
        loggedIn(game);
        assertTrue(GarmeVikFloatView.getInstance(game.activity).isShowing());
        sdk = CabbageSDK.getsInst();
        sdk.onPause(game.activity);
        assertFalse(GarmeVikFloatView.getInstance(game.activity).isShowing());
        sdk.onResume(game.activity);
        assertTrue(GarmeVikFloatView.getInstance(game.activity).isShowing());
        sdk.onDestroy(game.activity);
        assertFalse(GarmeVikFloatView.getInstance(game.activity).isShowing());
    }
}
