// Stand-in for the Cocos2d-x script bridge: there is no script engine, so each script is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    /**
     * Always returns 0 without running anything, where the engine's native evalString runs the
     * script in its JavaScript engine.
     */
    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
