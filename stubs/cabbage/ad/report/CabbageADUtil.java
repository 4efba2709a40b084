// Stand-in for the ad module's callback holder: events reach the callback the game set.
package cabbage.ad.report;

public class CabbageADUtil {
    private static CabbageADCallback sCallback;

    public static void setCallback(CabbageADCallback callback) {
        sCallback = callback;
    }

    public static void report(String event) {
        if (sCallback != null) {
            sCallback.callback(event);
        }
    }
}
