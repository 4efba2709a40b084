/*
 * Robolectric tests of the platform's informational screens: announcements, the agreement page,
 * tips, the first-login notice page, and the floating ball with its user centre. Server settings
 * are put into SdkServer.settings before the process or the login runs, so the platform reads them
 * during start-up. Web pages are checked through shadow web views, by the last URL loaded and the
 * registered client or bridge.
 */
package garmevik.jedigames.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;
import sdktest.Player;
import sdktest.Sdk;

/** Announcements, the agreement page, the first-login notice, float ball and user centre. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private static String text(Dialog dialog, String id) {
        return ((TextView) Sdk.view(dialog, id)).getText().toString();
    }

    /**
     * Starts a fresh process with notices switched on and one notice per title, each message being
     * its title plus a fixed suffix. Two titles give two notices.
     */
    private static Player withNotices(String... titles) throws Exception {
        Sdk.freshProcess();
        JSONArray notices = new JSONArray();
        for (String title : titles) {
            notices.put(new JSONObject().put("title", title).put("msg", title + "的内容"));
        }
        // The notices are stored as a JSON string, not as an array.
        SdkServer.settings.put("notices", notices.toString());
        SdkServer.settings.put("is_notice_on", "1");
        return opened();
    }

    /**
     * Waits until GarmeVikSDKBean.announcements is filled, so login is called only once the notice
     * data has arrived.
     */
    private static Player opened() {
        Player player = Player.open();
        Sdk.await("announcements", () -> GarmeVikSDKBean.announcements != null);
        return player;
    }

    /**
     * A touch down at x 400 and up at x 100, 10 ms later, is a 300 pixel swipe to the left on the
     * current view.
     */
    private static void swipeLeft(TextSwitcher switcher) {
        View current = switcher.getCurrentView();
        current.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        current.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 110, 0));
    }

    @Test
    public void announcementsShowBeforeLoginAndSwipe() throws Exception {
        withNotices("公告一", "公告二").login();
        GarmeVikActivityAnnouncement notice = Sdk.awaitDialog(GarmeVikActivityAnnouncement.class);
        // Notices come first: the login dialog must not be up yet.
        assertNull(Sdk.dialog(GarmeVikActivityLogin.class));
        assertEquals("公告一", text(notice, "garmevik_title"));
        // One dot is shown per notice.
        assertEquals(2, ((LinearLayout) Sdk.view(notice, "garmevik_ll_dot")).getChildCount());
        TextSwitcher switcher = Sdk.view(notice, "garmevik_announcement_content");
        swipeLeft(switcher);
        assertEquals("公告二", text(notice, "garmevik_title"));
        // The switcher has two child views, and which one is current after the switch is not
        // fixed, so either may hold the new text.
        assertTrue(((TextView) switcher.getChildAt(0)).getText().toString().startsWith("公告二的内容")
                || ((TextView) switcher.getChildAt(1)).getText().toString().startsWith("公告二的内容"));
        swipeLeft(switcher);
        // With two notices, a second left swipe wraps back to the first.
        assertEquals("公告一", text(notice, "garmevik_title"));
        Sdk.click(notice, "garmevik_announcement_btn");
        Sdk.awaitDialog(GarmeVikActivityLogin.class);
    }

    @Test
    public void notTodayHidesTheAnnouncementUntilMidnight() throws Exception {
        Player player = withNotices("公告一").login();
        GarmeVikActivityAnnouncement notice = Sdk.awaitDialog(GarmeVikActivityAnnouncement.class);
        ((CheckBox) Sdk.view(notice, "garmevik_radio_button")).setChecked(true);
        // Ticking the box stores tonight's midnight as night_time at once, before the button is
        // pressed.
        assertEquals(GarmeVikUtil.getTimesnight(), GarmeVikUtil.getParam(player.activity, "night_time", 0L));
        Sdk.click(notice, "garmevik_announcement_btn");

        Sdk.restart();
        opened().login();
        Sdk.awaitDialog(GarmeVikActivityLogin.class);
        // On the same day, the next start skips the notice and goes straight to login.
        assertNull(Sdk.dialog(GarmeVikActivityAnnouncement.class));

        // Setting night_time to 0 puts the stored moment in the past, so the notice returns.
        // Closing it without ticking stores nothing, so it shows again on the following start.
        GarmeVikUtil.setParam(player.activity, "night_time", 0L);
        Sdk.restart();
        opened().login();
        notice = Sdk.awaitDialog(GarmeVikActivityAnnouncement.class);
        Sdk.click(notice, "garmevik_announcement_btn");
        Sdk.restart();
        opened().login();
        Sdk.awaitDialog(GarmeVikActivityAnnouncement.class);
    }

    @Test
    public void loginScreenOpensTheAnnouncementsOnly() throws Exception {
        Sdk.freshProcess();
        opened().login();
        Sdk.idle(1000);
        Sdk.click(Sdk.awaitDialog(GarmeVikActivityLogin.class), "garmevik_login_announcement");
        Sdk.idle(100);
        // With no notices configured, the button only shows a toast.
        assertEquals("暂无公告!", Sdk.toast());

        // Setting the bean fields directly is enough, because the login button reads them when
        // pressed.
        GarmeVikSDKBean.announcements = new String[]{"维护通知"};
        GarmeVikSDKBean.titles = new String[]{"维护"};
        Sdk.click(Sdk.dialog(GarmeVikActivityLogin.class), "garmevik_login_announcement");
        GarmeVikActivityAnnouncement notice = Sdk.awaitDialog(GarmeVikActivityAnnouncement.class);
        Sdk.click(notice, "garmevik_announcement_btn");
        Sdk.idle(100);
        assertNull(Sdk.dialog(GarmeVikActivityAnnouncement.class));
        // Closing the announcement returns to the existing login dialog rather than opening a
        // second one.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof GarmeVikActivityLogin).count());
    }

    @Test
    public void tipsShowTheServerMessage() throws Exception {
        Player player = Player.start();
        GarmeVikShowUi.showTips(player.activity, "该账号未绑定手机");
        GarmeVikDialogTips tips = Sdk.awaitDialog(GarmeVikDialogTips.class);
        assertEquals("提示", text(tips, "garmevik_content_1"));
        // The fixed heading and the given message go into separate text views.
        assertEquals("该账号未绑定手机", text(tips, "garmevik_content_2"));
        Sdk.click(tips, "garmevik_dialog_tips_btn");
        assertFalse(tips.isShowing());
    }

    /**
     * Clicks the first clickable span in the dialog's agreement text, builds the agreement page
     * from the resulting intent, and checks that it loads URL_AGREEMENT. After close and destroy,
     * mTimer must refuse new tasks, which a Timer does only once it has been cancelled. This
     * proves the timer started by onPageStarted is cancelled on destroy.
     */
    private static void agreementFrom(Activity host, Dialog dialog) {
        TextView link = Sdk.view(dialog, "garmevik_agreement");
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        spans[0].onClick(link);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GarmeVikActivityAgreement.class.getName(), intent.getComponent().getClassName());
        ActivityController<GarmeVikActivityAgreement> controller = Robolectric.buildActivity(GarmeVikActivityAgreement.class, intent).setup();
        Activity page = controller.get();
        WebView web = Sdk.view(page, "garmevik_webView1");
        assertEquals(GarmeVikPlatformConst.URL_AGREEMENT, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, GarmeVikPlatformConst.URL_AGREEMENT, null);
        ((View) Sdk.view(page, "garmevik_btnClose")).performClick();
        assertTrue(page.isFinishing());
        controller.destroy();
        Timer timeout = ReflectionHelpers.getField(page, "mTimer");
        assertThrows(IllegalStateException.class, () -> timeout.schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
    }

    @Test
    public void everyAgreementLinkOpensTheAgreement() throws Exception {
        // The registration, real-name and ID-card dialogs must each link to the same agreement
        // page.
        Player player = Player.start();
        GarmeVikShowUi.showRegistUI(player.activity);
        agreementFrom(player.activity, Sdk.awaitDialog(GarmeVikActivityRegist.class));
        GarmeVikShowUi.showRealVerifyUI(player.activity);
        agreementFrom(player.activity, Sdk.awaitDialog(GarmeVikActivityRealVerify.class));
        GarmeVikShowUi.showIDCardInfo(player.activity);
        agreementFrom(player.activity, Sdk.awaitDialog(GarmeVikActivityRealVerifyPre.class));
    }

    @Test
    public void firstLoginNoticeComesBeforeTheGameHearsOfTheLogin() throws Exception {
        Player player = Player.start();
        SdkServer.settings.put("notice_url", SdkServer.HOST + "/notice");
        player.registerAndLogin("notice01", "secret01");
        // With notice_url set, the first login opens GarmeVikNotice, loading that URL.
        Sdk.await("notice page", () -> shadowOf(player.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(player.activity).getNextStartedActivity();
        assertEquals(GarmeVikNotice.class.getName(), intent.getComponent().getClassName());
        GarmeVikNotice page = Robolectric.buildActivity(GarmeVikNotice.class, intent).setup().get();
        WebView web = Sdk.view(page, "garmevik_notice_webview");
        assertEquals(SdkServer.HOST + "/notice", shadowOf(web).getLastLoadedUrl());
        // A second of idle shows that the login is being held, not merely slow: code stays null
        // while the page is up.
        Sdk.idle(1000);
        assertNull(player.code);

        ((GarmeVikNotice.JavaScriptObject) shadowOf(web).getJavascriptInterface("FromSDK")).hideWindow();
        // The page's FromSDK bridge calling hideWindow releases the held login to the game and
        // finishes the page.
        player.awaitLogin();
        assertTrue(page.isFinishing());
    }

    @Test
    public void floatBallOpensTheUserCentreAndObeysItsPage() throws Exception {
        Player player = Player.start();
        String center = SdkServer.HOST + "/center";
        SdkServer.settings.put("float_url", center);
        player.signIn("float001", "secret01");
        GarmeVikFloatView ball = GarmeVikFloatView.getInstance(player.activity);
        // With float_url set, a login brings up the ball.
        assertTrue(ball.isShowing());

        // Tapping the ball opens the centre on float_url and hides the ball until hidePage brings
        // it back.
        ball.mBall.performClick();
        GarmeVikShowCenter centre = Sdk.awaitDialog(GarmeVikShowCenter.class);
        WebView web = Sdk.view(centre, "garmevik_dialog_web");
        assertEquals(center, shadowOf(web).getLastLoadedUrl());
        assertFalse(ball.isShowing());
        centre.hidePage();
        Sdk.idle(100);
        assertTrue(ball.isShowing());
        assertFalse(centre.isShowing());

        web.loadUrl("about:blank");
        // With open status 0, the next open reloads float_url, which the earlier blank-page load
        // makes visible.
        centre.setOpenStatus(0);
        ball.mBall.performClick();
        assertEquals(center, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebViewClient links = shadowOf(web).getWebViewClient();
        // A link outside the centre is handed to another activity as its data, and the web view
        // stays on the centre.
        links.shouldOverrideUrlLoading(web, "https://example.org/ad");
        assertEquals("https://example.org/ad", shadowOf(player.activity).getNextStartedActivity().getDataString());
        assertEquals(center, shadowOf(web).getLastLoadedUrl());
        // For each of two orders, the payment link that follows a centre pay link is loaded into
        // the same web view rather than handed off. Repeating the pair shows it works the same the
        // second time.
        for (String order : new String[]{"1", "2"}) {
            links.shouldOverrideUrlLoading(web, center + "?pay=" + order);
            links.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/pay?order=" + order);
            assertEquals("https://wx.tenpay.com/pay?order=" + order, shadowOf(web).getLastLoadedUrl());
        }
        web.loadUrl("about:blank");
        // openUrl mode 0 reloads the centre whatever url is passed. Mode 1 starts an ACTION_VIEW
        // activity for the given url.
        centre.openUrl(0, "");
        assertEquals(center, shadowOf(web).getLastLoadedUrl());
        centre.openUrl(1, "https://example.org/help");
        Intent browser = shadowOf(player.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/help", browser.getDataString());
        // hideFloat closes the centre, and the ball then stays hidden even through onResume.
        centre.hideFloat();
        Sdk.idle(100);
        assertFalse(centre.isShowing());
        GarmeVikPlatform.getInstance().onResume();
        assertFalse(ball.isShowing());

        // Logout releases the ball's view.
        GarmeVikPlatform.getInstance().doLogout();
        assertNull(ball.mBall);
    }

    @Test
    public void floatShowNowOpensTheCentreAtOnceAndPauseHidesTheBall() throws Exception {
        Player player = Player.start();
        SdkServer.settings.put("float_url", SdkServer.HOST + "/center");
        // float_show_now opens the centre straight after login, without a tap on the ball.
        SdkServer.settings.put("float_show_now", "1");
        player.signIn("float002", "secret02");
        assertNotNull(Sdk.awaitDialog(GarmeVikShowCenter.class));
        Sdk.dialog(GarmeVikShowCenter.class).hidePage();
        Sdk.idle(100);
        GarmeVikFloatView ball = GarmeVikFloatView.getInstance(player.activity);
        // Once the centre is hidden, onPause hides the ball and onResume shows it again.
        GarmeVikPlatform.getInstance().onPause();
        assertFalse(ball.isShowing());
        GarmeVikPlatform.getInstance().onResume();
        assertTrue(ball.isShowing());
    }
}
