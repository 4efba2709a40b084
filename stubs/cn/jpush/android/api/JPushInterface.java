// Small working replacement for the push SDK's local notifications: each one is posted through
// NotificationManager at its broadcast time; clearing cancels those not yet shown.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
    private static final String CHANNEL_ID = "jpush_local";
    private static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new HashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Object sPending = new Object();

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        sBuilders.put(id, builder);
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification local) {
        final Context app = context.getApplicationContext();
        long delay = Math.max(0, local.getBroadcastTime() - System.currentTimeMillis());
        sHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                post(app, local);
            }
        }, sPending, SystemClock.uptimeMillis() + delay);
    }

    public static void clearLocalNotifications(Context context) {
        sHandler.removeCallbacksAndMessages(sPending);
    }

    private static void post(Context context, JPushLocalNotification local) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        BasicPushNotificationBuilder style = sBuilders.get((int) local.getBuilderId());
        // The small icon is always the platform chat icon, and only the auto-cancel flag is read
        // from the registered style; JPush's builders also apply statusBarDrawable and
        // notificationDefaults to the notification.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(local.getTitle())
                .setContentText(local.getContent())
                .setAutoCancel(style == null || (style.notificationFlags & Notification.FLAG_AUTO_CANCEL) != 0);
        manager.notify((int) local.getNotificationId(), builder.build());
    }
}
