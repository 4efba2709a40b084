/*
 * Reports whether the package named in the code is installed by asking the package manager for its
 * info. Finding it gives true; NameNotFoundException gives false.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.content.pm.PackageManager;

public class GarmeVikAppExisted {
    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
