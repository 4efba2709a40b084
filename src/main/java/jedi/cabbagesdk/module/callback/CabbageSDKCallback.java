/*
 * Results are tagged by a type string, and the keys in the JSON payload depend on that type.
 */
package jedi.cabbagesdk.module.callback;

import org.json.JSONObject;

/**
 * Receives each SDK result, such as LOGIN_SUCCESS or PAY_FAIL, with its data.
 */
public interface CabbageSDKCallback {
    void onResult(String type, JSONObject object);
}
