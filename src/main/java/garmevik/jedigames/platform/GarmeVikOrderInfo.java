/*
 * Reads the pay-switch fields of an order reply into a small holder with package-level getters.
 */
package garmevik.jedigames.platform;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikOrderInfo {
    // "switch_pay_url":"...","can_switch":0

    private String mSwitchPayUrl;
    private int mCanSwitch;

    public GarmeVikOrderInfo(JSONObject json) {
        try {
            // If switch_pay_url is missing, the exception also skips the next read, so the URL
            // stays null and can_switch stays 0.
            mSwitchPayUrl=json.getString("switch_pay_url");
            mCanSwitch=json.getInt("can_switch");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String getSwitchPayUrl() {
        return mSwitchPayUrl;
    }
    
    int getCanSwitch() {
        return mCanSwitch;
    }
}
