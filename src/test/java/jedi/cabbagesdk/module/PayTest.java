/*
 * Drives CabbageSDK.pay end to end against SdkServer and checks what the game's callback hears.
 * payPage makes the pay call with the fixed order bundle and waits until the host activity has
 * queued a start of the expected pay page. It then takes that intent and builds the page with it,
 * so tests can call the page's result methods directly. Channel tests expect GarmeVikWebView;
 * setting switch_pay to 1 on the server makes the same call open CabbageWebView instead. Each test
 * begins with Game.start, so it runs on fresh SDK state and a reset server.
 */
package jedi.cabbagesdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;

import garmevik.jedigames.platform.GarmeVikPlatform;
import garmevik.jedigames.platform.GarmeVikWebView;
import garmevik.jedigames.platform.HuChipayInfo;

import java.util.Map;

import jedi.cabbagesdk.module.view.CabbageWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;
import sdktest.Game;
import sdktest.Sdk;

/** CabbageSDK.pay through the channel's pay page and through the aggregator's. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The one order every pay call sends. amount is the string 6.5 and role_level an int, which
     * the create request carries as the string 30.
     */
    private static Bundle order() {
        Bundle bundle = new Bundle();
        bundle.putString("goods_id", "g60");
        bundle.putString("goods_name", "Gold Pack");
        bundle.putString("amount", "6.5");
        bundle.putString("server_id", "s1");
        bundle.putString("server_name", "Zone One");
        bundle.putString("role_id", "r1");
        bundle.putString("role_name", "Hero");
        bundle.putInt("role_level", 30);
        bundle.putString("game_trade_no", "T-1001");
        return bundle;
    }

    /** Pays and returns the pay page the SDK opened, started as Android starts it. */
    private static <T extends Activity> T payPage(Game game, Class<T> page) {
        CabbageSDK.getsInst().pay(order());
        // This polls with peek rather than get, so the intent is not consumed until the class
        // matches and getNextStartedActivity takes it below. If a different activity is queued
        // first, peek keeps seeing that one and the wait times out.
        Sdk.await("pay page", () -> {
            Intent next = shadowOf(game.activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(page.getName());
        });
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertTrue(intent.getStringExtra("url").startsWith(SdkServer.HOST + "/pay/page"));
        // setup runs the page's lifecycle up to resumed with the intent's extras, so the page
        // loads its url just as a real start would.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * True when any log line under the tag contains the text. This lets the purchase reports be
     * checked through the log alone.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void channelPayIsPaidOnlyWhenThePageSaysSo() throws Exception {
        Game game = Game.start().login("payer01", "secret01");
        GarmeVikWebView page = payPage(game, GarmeVikWebView.class);
        // The GET for the create page carries goods_name lowercased and role_level as text. The
        // POST creates the order under the logged-in account's user_id.
        Map<String, String> created = SdkServer.requests("GET", "/api/pay/create").get(0);
        assertEquals("gold pack", created.get("goods_name"));
        assertEquals("30", created.get("role_level"));
        Map<String, String> order = SdkServer.requests("POST", "/api/pay/create").get(0);
        assertEquals(SdkServer.account("payer01").getString("user_id"), order.get("user_id"));
        assertEquals("6.5", order.get("amount"));
        // One second of looper time with the page open shows that opening it alone never reports
        // success.
        Sdk.idle(1000);
        assertFalse(game.types.contains("PAY_SUCCESS"));

        // Only result code 0 from the page produces PAY_SUCCESS, and the order id passed here
        // comes back to the game as msg.
        page.onPayResult(0, "GV-order-1");
        JSONObject paid = game.await("PAY_SUCCESS");
        assertEquals("0", paid.getString("result"));
        assertEquals("GV-order-1", paid.getString("msg"));
        // The value is reported in hundredths: 6.5 × 100 = 650. The AppLog line ends in 6, the
        // whole part of 6.5.
        assertTrue(logged(GDTAction.TAG, "PURCHASE {\"value\":650"));
        assertTrue(logged("AppLog", "purchase default Gold Pack g60 1 neigou rmb true 6"));
    }

    @Test
    public void channelPayFailsOnErrorBackAndBackKey() throws Exception {
        Game game = Game.start().login("payer02", "secret02");
        // Code 2 from the page reaches the game as result -1.
        payPage(game, GarmeVikWebView.class).onPayResult(2, "余额不足");
        assertEquals("-1", game.await("PAY_FAIL").getString("result"));

        // The clear is needed because await checks types.contains: without it, the PAY_FAIL from
        // the round before would satisfy the wait at once.
        game.clear();
        payPage(game, GarmeVikWebView.class).onBack(-1, "取消支付");
        game.await("PAY_FAIL");

        game.clear();
        payPage(game, GarmeVikWebView.class).onBackPressed();
        game.await("PAY_FAIL");
        assertFalse(game.types.contains("PAY_SUCCESS"));

        game.clear();
        WebView web = Sdk.view(payPage(game, GarmeVikWebView.class), "garmevik_web_view");
        // A load error on the pay page ends the payment as a failure.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", SdkServer.HOST + "/pay/page");
        game.await("PAY_FAIL");

        // With the release set to 4.4.4, the client's url override returns true and loads the url
        // into the view itself, as getLastLoadedUrl shows.
        ShadowBuild.setVersionRelease("4.4.4");
        web = Sdk.view(payPage(game, GarmeVikWebView.class), "garmevik_web_view");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SdkServer.HOST + "/pay/page?step=2"));
        assertEquals(SdkServer.HOST + "/pay/page?step=2", shadowOf(web).getLastLoadedUrl());

        // With status 503 from the server, doPay ends in a toast that carries the http code. Here
        // doPay is called directly with an empty pay info and a callback that ignores its result.
        SdkServer.settings.put("status", "503");
        GarmeVikPlatform.getInstance().doPay(new HuChipayInfo(), (code, msg) -> { });
        Sdk.await("order refusal", () -> "创建订单失败 ：Error http code:503".equals(Sdk.toast()));
    }

    @Test
    public void aggregatorPayReportsThroughCabbageSdk() throws Exception {
        Game game = Game.start().login("payer03", "secret03");
        // switch_pay 1 routes pay to the aggregator's page. No channel order POST is made, and
        // CabbageWebView's code and msg reach the game unchanged.
        SdkServer.settings.put("switch_pay", "1");
        payPage(game, CabbageWebView.class).onPayResult(0, "paid");
        assertEquals("0", game.await("PAY_SUCCESS").getString("result"));
        assertTrue(SdkServer.requests("POST", "/api/pay/create").isEmpty());

        payPage(game, CabbageWebView.class).onPayResult(-2, "失败");
        JSONObject fail = game.await("PAY_FAIL");
        assertEquals("-2", fail.getString("result"));
        assertEquals("失败", fail.getString("msg"));
    }

    @Test
    public void payErrors() throws Exception {
        // With no login, the first pay only shows the login-first toast and creates no order.
        Game game = Game.start();
        CabbageSDK.getsInst().pay(order());
        Sdk.await("login first", () -> "请先登录".equals(Sdk.toast()));
        assertTrue(SdkServer.requests("POST", "/api/pay/create").isEmpty());

        // Settings accumulate across these calls because none is removed. The last call therefore
        // runs with code 2, the message and status 503 all set, and the reply carries code 503.
        assertEquals("订单创建失败", payFailsWith(game, "pay_create_code", "-1").getString("msg"));
        assertTrue(payFailsWith(game, "pay_create_msg", "维护中").getString("content").contains("维护中"));
        assertEquals("2", payFailsWith(game, "pay_create_code", "2").getString("result"));
        assertEquals("503", payFailsWith(game, "status", "503").getString("code"));
    }

    /** Pays again with one more server setting and returns the PAY_FAIL the game hears. */
    private static JSONObject payFailsWith(Game game, String setting, String value) {
        // Clearing first makes await return this call's PAY_FAIL rather than an earlier one.
        game.clear();
        SdkServer.settings.put(setting, value);
        CabbageSDK.getsInst().pay(order());
        return game.await("PAY_FAIL");
    }
}
