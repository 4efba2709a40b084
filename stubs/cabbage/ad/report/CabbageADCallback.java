// Stand-in for the ad module's callback type.
package cabbage.ad.report;

public interface CabbageADCallback {
    void callback(String event);
}
