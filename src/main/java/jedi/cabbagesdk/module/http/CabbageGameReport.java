/*
 * Sends one GET request to the aggregator server, with parameters built by
 * CabbageClientParams.firstActivation. The reply is only logged under the JEDI_XCC tag, and
 * nothing is stored.
 */
package jedi.cabbagesdk.module.http;

import android.content.Context;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONObject;

public class CabbageGameReport {
    /**
     * Reports the first start of the game to the aggregator server.
     */
    public static void reportFirstActivation(Context context) {
        // Every call sends a new request, and nothing here records that the report was made, so
        // the caller has to make sure it is called only once.
        new CabbageHttp().sendGet("https://sdk-server.example/api/user/first_up", CabbageClientParams.firstActivation(), 1, new CabbageSDKCallback() {
            @Override
            public void onResult(String type, JSONObject object) {
                CabbageLog.debug("JEDI_XCC", "first_up " + type + " " + object);
            }
        });
    }
}
