/*
 * Plays the game's side of the SDK. start resets process state, opens AppActivity and waits for
 * the first authorization; every later callback is appended to types and data at the same index.
 * Tests call clear before a step whose result type may already be recorded, then await, which
 * returns the data of the newest result of that type. login, with the static register and
 * loginOnScreen, drives an account through the server and the platform's login dialog, and Player
 * reuses those two statics.
 */
package sdktest;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jedi.cabbagesdk.module.CabbageSDK;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import garmevik.jedigames.platform.GarmeVikActivityLogin;

/**
 * Acts as the game: starts AppActivity, hands the SDK its own callback and records each result.
 */
public final class Game {
    /**
     * types and data always grow together, so index i of one belongs to index i of the other.
     */
    public final List<String> types = new ArrayList<>();
    public final List<JSONObject> data = new ArrayList<>();
    public Activity activity;

    /** Starts the game with its permissions granted and waits for the SDK's first authorization. */
    public static Game start() throws Exception {
        Sdk.freshProcess();
        Sdk.grantAll();
        Game game = new Game();
        game.activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        game.listen();
        game.await("FIRST_AUTHORIZATION_SUCCESS");
        return game;
    }

    public void listen() {
        // Called only after the activity is built; each result is appended in the order it
        // arrives.
        CabbageSDK.getsInst().setCabbageSDKCallback((type, object) -> {
            types.add(type);
            data.add(object);
        });
    }

    public void clear() {
        types.clear();
        data.clear();
    }

    public JSONObject await(String type) {
        Sdk.await(type, () -> types.contains(type));
        // lastIndexOf picks the newest entry of that type, so older entries of the same type
        // cannot hide a new one.
        return data.get(types.lastIndexOf(type));
    }

    /** Registers the account, logs it in through CabbageSDK.login and the login screen, and waits for LOGIN_SUCCESS. */
    public Game login(String account, String password) throws Exception {
        // Registration comes first so that the account exists when the login screen sends it.
        register(account, password);
        CabbageSDK.getsInst().login();
        loginOnScreen(account, password);
        await("LOGIN_SUCCESS");
        return this;
    }

    /** Registers an account on the server, as an earlier session of the player did. */
    public static void register(String account, String password) throws Exception {
        // Account and password are written into the form body as they are, without URL encoding,
        // so they must not contain & or =. Any code other than 0 in the JSON reply fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("https://sdk-server.example/api/user/register_account").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("account=" + account + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        if (new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code") != 0) {
            throw new AssertionError("register " + account);
        }
    }

    /** Types the account and password into the platform's login screen and presses login. */
    public static void loginOnScreen(String account, String password) {
        // Waits until the login dialog shows, then fills its fields by resource id name.
        GarmeVikActivityLogin login = Sdk.awaitDialog(GarmeVikActivityLogin.class);
        Sdk.type(login, "garmevik_editTextAccount", account);
        Sdk.type(login, "garmevik_editTextPwd", password);
        Sdk.click(login, "garmevik_btnLogin");
    }
}
