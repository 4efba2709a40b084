/*
 * Plays a game that uses the platform without CabbageSDK. open builds GarmeVikStartActivity, which
 * inits the platform, and login passes this object as the GarmeVikCallback, so the fields hold the
 * last result. code stays null until a callback arrives, and awaitLogin waits on exactly that.
 */
package sdktest;

import android.app.Activity;

import garmevik.jedigames.platform.GarmeVikCallback;
import garmevik.jedigames.platform.GarmeVikPlatform;
import garmevik.jedigames.platform.GarmeVikStartActivity;

import org.robolectric.Robolectric;

/**
 * Acts as a game on the platform alone: its activity inits the platform, and doLogin's callback
 * results are kept.
 */
public final class Player implements GarmeVikCallback {
    public Activity activity;
    public Integer code;
    public String userId;
    public String token;
    public String isIdcard;

    /**
     * Unlike Game.start, this grants no permissions.
     */
    public static Player start() throws Exception {
        Sdk.freshProcess();
        return open();
    }

    /** Opens the host activity again, as a new start of the app does. */
    public static Player open() {
        // Static state is not reset here, so a reopen sees what the earlier session left. The 100
        // ms of looper time lets the activity's start work run.
        Player player = new Player();
        player.activity = Robolectric.buildActivity(GarmeVikStartActivity.class).setup().get();
        Sdk.idle(100);
        return player;
    }

    public Player login() {
        GarmeVikPlatform.getInstance().doLogin(this);
        Sdk.idle(100);
        return this;
    }

    /** Registers the account and logs it in on the login screen, without waiting for the callback. */
    public Player registerAndLogin(String account, String password) throws Exception {
        Game.register(account, password);
        login();
        Game.loginOnScreen(account, password);
        return this;
    }

    /** Registers the account, logs it in on the login screen and waits for the game's callback. */
    public Player signIn(String account, String password) throws Exception {
        // awaitLogin only checks that code is set, so a Player that has already had one callback
        // returns at once.
        registerAndLogin(account, password);
        awaitLogin();
        return this;
    }

    public void awaitLogin() {
        Sdk.await("login callback", () -> code != null);
    }

    @Override
    public void callback(int code, String userId, String token, String nickname, String headurl, String time,
                         String sign, String isIdcard, int isReg) {
        // Keeps four of the callback's values; nickname, headurl, time, sign and isReg are
        // dropped.
        this.code = code;
        this.userId = userId;
        this.token = token;
        this.isIdcard = isIdcard;
    }
}
