/*
 * Starts the game's AppActivity the way Android does, then the platform's start activity, and
 * checks what the SDK set up along the way. That covers the app key and game id, the platform's
 * activity, activation, the server's notices and the first-up request. results records every
 * callback type from the moment the callback is set. The test ends by drawing whatever screen is
 * on top after the start button is pressed and writing it to a PNG.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import garmevik.jedigames.platform.GarmeVikPlatform;
import garmevik.jedigames.platform.GarmeVikSDKBean;
import garmevik.jedigames.platform.GarmeVikStartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jedi.cabbagesdk.module.CabbageSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;
import sdktest.Sdk;

/**
 * The app's start as Android runs it: the application, the game's AppActivity with the SDK, then the
 * platform demo (graphics are NATIVE for every test, see robolectric.properties). Also the README's start command: it saves what the screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Filled by the SDK callback set in the test; JUnit makes a new list for each test instance.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts with the server reset, the SDK's static state as a new process has it,
        // and all four permissions granted.
        Sdk.freshProcess();
        Sdk.grantAll();
    }

    @Test
    public void appStartsTheSdkAndThePlatformDemo() throws Exception {
        // With notices switched on, the server's notice list ends up in
        // GarmeVikSDKBean.announcements, first message first.
        SdkServer.settings.put("is_notice_on", "1");
        SdkServer.settings.put("notices", new JSONArray().put(new JSONObject().put("title", "开服公告").put("msg", "欢迎来到新服")).toString());
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The callback is set only after setup has returned, yet FIRST_AUTHORIZATION_SUCCESS still
        // reaches it, so that result is delivered after setup.
        CabbageSDK.getsInst().setCabbageSDKCallback((type, object) -> results.add(type));
        Sdk.await("first authorization", () -> results.contains("FIRST_AUTHORIZATION_SUCCESS"));

        assertEquals("cabbage-app-key", CabbageSDKAPP.appKey);
        assertEquals("1001", CabbageSDKAPP.gameID);
        assertEquals(game, GarmeVikPlatform.sActivity);
        Sdk.await("activation", () -> "1".equals(GarmeVikSDKBean.isActivation));
        assertEquals("欢迎来到新服", GarmeVikSDKBean.announcements[0]);
        assertTrue(SdkServer.requests("GET", "/api/user/first_up").size() > 0);

        Activity demo = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();
        assertNotNull(Sdk.view(demo, "btnStart"));
        ((View) Sdk.view(demo, "btnStart")).performClick();
        Sdk.idle(100);
        Dialog top = ShadowDialog.getLatestDialog();
        // Draws the dialog if one is showing after the click, and otherwise the activity's own
        // window.
        View screen = top != null && top.isShowing() ? top.getWindow().getDecorView() : demo.getWindow().getDecorView();
        assertTrue(screenshot(screen, new File("target/start.png")));
    }

    /**
     * Measures and lays the view out at exactly 1080 by 1920, so the picture's size does not
     * depend on any window. For PNG the quality value of 100 has no effect. Creates the parent
     * folder if it is missing and returns compress's result.
     */
    private static boolean screenshot(View view, File file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
