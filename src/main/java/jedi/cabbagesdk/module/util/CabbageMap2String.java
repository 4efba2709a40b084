/*
 * Passes query-string building straight to GarmeVikHttpParams.encode, so aggregator and platform
 * requests share one encoding.
 */
package jedi.cabbagesdk.module.util;

import java.util.Map;

import garmevik.jedigames.platform.GarmeVikHttpParams;

public class CabbageMap2String {
    /**
     * Writes the map as a query string, k1=v1&k2=v2, values URL-encoded and null as empty.
     */
    public static String mapToString(Map<String, Object> params) {
        return GarmeVikHttpParams.encode(params);
    }
}
