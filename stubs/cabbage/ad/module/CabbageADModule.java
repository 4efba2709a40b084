// Plain stand-in for the ad module (no ad network here): a load succeeds, a show closes without a
// reward because nobody watched it; only a test's own call reports AD_REWARD.
package cabbage.ad.module;

import android.content.Context;
import android.util.Log;

import cabbage.ad.report.CabbageADUtil;

public class CabbageADModule {
    private static final String TAG = "CabbageADModule";
    private static int sUserId;
    private static boolean sLoaded;

    public void onApplication(Context context) {
        Log.d(TAG, "onApplication");
    }

    public void onHasPermission(Context context) {
        Log.d(TAG, "onHasPermission");
    }

    public void setUserId(int userId) {
        sUserId = userId;
        Log.d(TAG, "setUserId " + userId);
    }

    public static void onLoadAD(int type, int userId, String rewardName, int rewardAmount) {
        Log.d(TAG, "onLoadAD " + type + " " + userId + " " + rewardName + " " + rewardAmount);
        sLoaded = true;
        CabbageADUtil.report("AD_LOAD_SUCCESS");
    }

    public static void onShowReawardAD(Context context) {
        Log.d(TAG, "onShowReawardAD loaded=" + sLoaded + " user=" + sUserId);
        sLoaded = false;
        CabbageADUtil.report("AD_CLOSE");
    }
}
