/*
 * Subclasses the platform's device id helper only to change the listener it is built with. Ids
 * move from the platform's static GarmeVikSDKBean into the aggregator's static CabbageSDKAPP.
 */
package jedi.cabbagesdk.module.util;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import garmevik.jedigames.platform.GarmeVikMiitHelper;
import garmevik.jedigames.platform.GarmeVikSDKBean;

/**
 * The platform's device id helper, with the ids copied into CabbageSDKAPP before the listener hears
 * of them.
 */
public class CabbageMiitHelper extends GarmeVikMiitHelper {
    public CabbageMiitHelper(final AppIdsUpdater listener) {
        super(new AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                CabbageSDKAPP.oaid = GarmeVikSDKBean.oaid;
                CabbageSDKAPP.vaid = GarmeVikSDKBean.vaid;
                CabbageSDKAPP.aaid = GarmeVikSDKBean.aaid;
                // Runs after the three copies, so a listener that reads CabbageSDKAPP.oaid inside
                // OnIdsAvalid already sees the new value. A null listener throws here.
                listener.OnIdsAvalid(ids);
            }
        });
    }
}
