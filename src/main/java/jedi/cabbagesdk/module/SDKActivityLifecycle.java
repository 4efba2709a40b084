/*
 * Hooks the game calls from its activity's lifecycle methods of the same names, so the SDK can
 * follow that activity. onCreate also carries a list of permission names. onNewIntent and
 * onActivityResult take no activity argument.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * The game activity's lifecycle calls, forwarded to the SDK.
 */
public interface SDKActivityLifecycle {
    void onCreate(Activity activity, List<String> permissions);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
