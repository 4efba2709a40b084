/*
 * A mutable process-wide static switch that starts true, so any code can turn it off at runtime.
 */
package jedi.cabbagesdk.module.conf;

public class CabbageConf {
    public static boolean showLog = true;
}
