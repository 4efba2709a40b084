/*
 * Asks the MdidSdkHelper identifier library for the device's OAID, VAID and AAID. getDeviceIds
 * starts the library with this object as its listener and logs the return code. The ids arrive
 * through OnSupport, which stores them in GarmeVikSDKBean and passes a readable summary to the
 * AppIdsUpdater given at construction.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class GarmeVikMiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;

    public GarmeVikMiitHelper(AppIdsUpdater listener) {
        _listener = listener;
    }

    /**
     * May return before the ids are known, so callers should read them from GarmeVikSDKBean only
     * after OnSupport has run.
     */
    public void getDeviceIds(Context cxt) {
        long timeCost = System.currentTimeMillis();
        int nres = CallFromReflect(cxt);
        Log.d("XCC","nres ="+nres);
        timeCost = System.currentTimeMillis() - timeCost;
        Log.d("garmevik", "return value: " + String.valueOf(nres));
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    private int DirectCall(Context context) {
        return 0;
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean issupport, IdSupplier _supplier) {
        // With no supplier, the earlier GarmeVikSDKBean values stay as they were and the listener
        // is not called.
        if (_supplier == null) {
            return;
        }
        String oaid = null, vaid = null, aaid = null;
        oaid = _supplier.getOAID();
        vaid = _supplier.getVAID();
        aaid = _supplier.getAAID();
        GarmeVikSDKBean.oaid = oaid;
        GarmeVikSDKBean.vaid = vaid;
        GarmeVikSDKBean.aaid = aaid;
        StringBuilder builder = new StringBuilder();
        // The summary has one line per value, for example "support: true", then the OAID, VAID and
        // AAID; a missing id appears as "null".
        builder.append("support: ").append(issupport ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");


        String idstext = builder.toString();
        if (_listener != null) {
            _listener.OnIdsAvalid(idstext);
        }

    }

}
