/*
 * Schedules local notifications through JPush. init stores the context, calls
 * NotificationUtil.clearAllNotifyMsg, and registers the basic notification style under builder ID
 * 1, which addNotification then assigns to every notification. A static counter gives each
 * notification its own ID, and cancelLocalNotification clears all local notifications. init must
 * run first because the other methods read the stored context.
 */
package org.cocos2dx.javascript.localPush;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import channel.mango.sdk.R;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushManager {
    
    private static PushManager mInstance;
    private static Context mainActive;
    /**
     * Starts at 1 and goes up by one for each notification added, so IDs are unique only within
     * one process run and start again at 1 after a restart.
     */
    private static int count = 1;
    private static Map<Integer, NotifyObject> notifyObjects;
    
    public static PushManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushManager();
        }
        return mInstance;
    }
    
    public void init(Context context) {
        mainActive = context;
        // setStyleBasic reads getContext(), so mainActive must already be assigned when it is
        // called.
        NotificationUtil.clearAllNotifyMsg(mainActive);
        setStyleBasic();
    }
    
    public static Context getContext() {
        return mainActive;
    }

    public static void addNotification(String bgDelay,String title,String content) {
        Log.d("addNotification","addNotification");

        //本地推送是采用闹钟的方式发出
        long currentTime = System.currentTimeMillis();

        JPushLocalNotification ln = new JPushLocalNotification();

        //创建一个本地推送Build
        ln.setBuilderId(1);
        //设置推送内容
        ln.setContent(content);
        //设置推送标题
        ln.setTitle(title);
        //设置推送ID
        ln.setNotificationId(count);
        //推送触发的时间
        ln.setBroadcastTime(currentTime + Long.parseLong(bgDelay)*1000);
        //设置自定义参数
        Map<String,String> extra=new HashMap<>();
        extra.put("name","jpush");
        extra.put("test","111");
        JSONObject jsonExtra=new JSONObject(extra);
        ln.setExtras(jsonExtra.toString());
        //添加本地推送
        JPushInterface.addLocalNotification(PushManager.getContext(),ln);
        // Incremented only after the add succeeds, so a throw above leaves the ID free for the
        // next call.
        count++;
    }
    
    // 使用clearLocalNotifications(Context)移除本地推送
    public static void cancelLocalNotification(){
        //移除本地推送
        JPushInterface.clearLocalNotifications(PushManager.getContext());
    }

         //设置通知栏样式
          private void setStyleBasic() {
                BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getContext());
                builder.statusBarDrawable = R.string.abc_action_menu_overflow_description;
                builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
                builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
                // Builder ID 1 matches the setBuilderId(1) call in addNotification, which is how
                // added notifications get this style.
                JPushInterface.setPushNotificationBuilder(1, builder);
        }

          private void setStyleCustom() {
                CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(getContext(), R.layout.garmevik_activity_agreement, R.id.line1, android.support.compat.R.id.title, R.id.title);
                builder.statusBarDrawable = R.string.abc_action_menu_overflow_description;
                builder.layoutIconDrawable = R.string.abc_action_menu_overflow_description;
                builder.developerArg0 = "developerArg2";
                JPushInterface.setPushNotificationBuilder(2, builder);
            }
        
}
