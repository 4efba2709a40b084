/*
 * Gives GarmeVikGetImeiUtil's behaviour an aggregator-side name and adds no members.
 */
package jedi.cabbagesdk.module.util;

import garmevik.jedigames.platform.GarmeVikGetImeiUtil;

public class CabbageGetImeiUtil extends GarmeVikGetImeiUtil {
}
