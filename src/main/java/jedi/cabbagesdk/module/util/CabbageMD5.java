/*
 * Passes signing straight to GarmeVikUtil.sign, so aggregator and platform requests share one
 * signature routine.
 */
package jedi.cabbagesdk.module.util;

import java.util.Map;

import garmevik.jedigames.platform.GarmeVikUtil;

public class CabbageMD5 {
    /**
     * Signs the fields sorted by name as k1=v1&k2=v2 followed by the app key.
     */
    public static String md5(Map<String, Object> params, String appKey) {
        return GarmeVikUtil.sign(params, appKey);
    }
}
