/*
 * Turns a stored timestamp into relative text counted in minutes, hours or days.
 */
package garmevik.jedigames.platform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GarmeVikFormatCurrentData {
    /**
     * Turns a saved "yyyy-MM-dd HH:mm:ss" time into how long ago it was; unreadable text comes
     * back as it is.
     */
    public static String getTimeRange(String time) {
        Date date;
        try {
            // Parsed in the device's default time zone, which is the same zone getStringDate
            // writes with.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // Whole minutes, rounded down. A time in the future gives a negative count and falls into
        // the just-now branch. Example: 150 minutes gives 2 hours, and 3000 minutes gives 3000 /
        // 1440 = 2 days.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 60 * 24) {
            return minutes / 60 + "小时前";
        }
        return minutes / (60 * 24) + "天前";
    }
}
