// Stand-in for the push SDK's notification style with its own layout.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
    public int layoutIconDrawable;
    final int layoutId;

    /**
     * iconId, titleId and textId are dropped and no layout is built, while JPush's custom builder
     * shows the icon, title and text in the layout views with these ids.
     */
    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
        super(context);
        this.layoutId = layoutId;
    }
}
