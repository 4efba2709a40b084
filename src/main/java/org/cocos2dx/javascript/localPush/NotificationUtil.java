/*
 * Cancels, through NotificationManager.cancelAll, all notifications the app has posted. The
 * Context is needed only to reach the system service.
 */
package org.cocos2dx.javascript.localPush;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {
    /**
     * Removes every notification this app shows.
     */
    public static void clearAllNotifyMsg(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
