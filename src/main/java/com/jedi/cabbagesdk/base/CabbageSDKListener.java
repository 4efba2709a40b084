/*
 * One callback for every result. The type string says which event it is, and the bundle may be
 * null, as the exit dialog sends.
 */
package com.jedi.cabbagesdk.base;

import android.os.Bundle;

/**
 * Receives channel results such as LOGIN_SUCCESS or EXIT_SUCCESS with their data.
 */
public interface CabbageSDKListener {
    void onCallBack(String type, Bundle bundle);
}
