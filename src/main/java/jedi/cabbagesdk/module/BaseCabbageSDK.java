/*
 * The game-facing surface of the aggregator: log in, pay with a bundle, report achievement data,
 * log out and exit, plus startCpaturer and verify. Every method returns nothing, so any result has
 * to come back through a callback.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import jedi.cabbagesdk.module.model.CabbageSDKACHV;

/**
 * The account, pay and report calls a game makes.
 */
public interface BaseCabbageSDK {
    void login();

    void pay(Bundle bundle);

    void submitACHV(CabbageSDKACHV achv);

    void exitApp();

    void logout();

    void startCpaturer(Bitmap bitmap);

    void verify(Activity activity);
}
