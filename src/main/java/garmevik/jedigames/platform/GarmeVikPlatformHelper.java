/*
 * Static helpers for SDK screens and device data: a non-cancelable loading dialog built from named
 * resources, toasts posted on the platform activity, and device identifiers. They also cover view
 * text, manifest meta-data and the locale language. The device and toast methods read
 * GarmeVikPlatform.sActivity, so they depend on GarmeVikPlatform.init having set it.
 */
package garmevik.jedigames.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Locale;
import java.util.UUID;

public class GarmeVikPlatformHelper {

    /**
     * Layout, view, animation and style are looked up by name through GarmeVikResourcesManager.
     * The caller shows and dismisses the dialog.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // 首先得到整个View
        View view = LayoutInflater.from(context).inflate(GarmeVikResourcesManager.getLayoutId(context, "garmevik_loading"), null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) view.findViewById(GarmeVikResourcesManager.getViewId(context, "garmevik_loading_dialog"));
        // 页面中的图标
        ImageView loadingImg = (ImageView) view.findViewById(GarmeVikResourcesManager.getViewId(context, "garmevik_loading_img"));
        // 加载动画
        Animation loadingAni = AnimationUtils.loadAnimation(context, GarmeVikResourcesManager.getAnimId(context, "garmevik_loading_animation"));
        // 显示动画
        loadingImg.startAnimation(loadingAni);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, GarmeVikResourcesManager.getStyleId(context, "garmevik_loading_dialog"));
        // 不可以用“返回键”取消
        loadingDialog.setCancelable(false);
        // 设置布局
        loadingDialog.setContentView(layout);
        // The animation was started before the dialog is shown, so it is already running when the
        // caller shows it.
        return loadingDialog;
    }

    /**
     * Always posts through GarmeVikPlatform.sActivity, so init must have run first. The given context
     * is used only to build the Toast, and the method can be called from any thread.
     */
    public static void showToast(final Context context, final String msg) {
        GarmeVikPlatform.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取deviceid
     * @return
     */
    public static String getDeviceId() {
        // Same result as getDeviceUUID, including null when that lookup throws.
        return getDeviceUUID();
    }

    /**
     * 获取存在手机里的IMEI码<br>
     */
    public static String getImei() {
        // Reads the telephony service through the platform activity's base context.
        TelephonyManager telephonyMgr = (TelephonyManager) GarmeVikPlatform.sActivity.getBaseContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyMgr.getDeviceId();
    }

    /**
     * 获取当前手机的Mac地址<br>
     */
    public static String getMac() {
        WifiManager wifiManager = (WifiManager) GarmeVikPlatform.sActivity.getSystemService(Context.WIFI_SERVICE);
        // Reads the current Wi-Fi connection info from the platform activity's WifiManager.
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * 获取手机唯一标识<br>
     *
     * 通过IMEI+SIM卡序列号+ANDROID_ID三个参数取HASHCODE值<br>
     *
     * 出现异常时返回null<br>
     */
    public static String getDeviceUUID() {

        // Any exception in the block, such as a missing telephony service or permission, makes the
        // method return null.
        try {
            TelephonyManager tm = (TelephonyManager) GarmeVikPlatform.sActivity.getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;

            // Concatenating with "" turns a null value into the string "null", so an absent IMEI
            // or SIM serial still yields a stable hash.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(GarmeVikPlatform.sActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The most significant bits come from the ANDROID_ID hash. The least significant bits
            // put the IMEI hash in the upper 32 bits and OR the SIM serial hash into the lower
            // bits.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            return deviceUuid.toString();
        }catch (Exception e){
            return null;
        }

    }


    /**
     * 获取视图上面的文本的值
     * @param context
     * @param idStr 视图的id
     * @return
     */
    public static String getEditText(Context context, String idStr) {

        // The id string is resolved to a view that must be an EditText; any other view type fails
        // the cast.
        EditText editText = (EditText) GarmeVikResourcesManager.getViewTypeId(context,idStr);

        return editText.getText().toString();
    }



    /**
     * 获取当前apk在AndroidManifest中 meta-data 参数
     * @param context
     * @param key
     * @return 默认返回值"default"
     */
    public static String getMetaData(Context context, String key) {
        // Returns "default" when the package lookup fails, the manifest has no meta-data, or the
        // key is absent or empty.
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        String metaVal = "default";

        try {
            appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A manifest without meta-data gives null here, which the check below turns into
            // "default".
            metaVal = appInfo.metaData == null ? null : appInfo.metaData.getString(key);
            if (metaVal == null || metaVal.isEmpty()) {
                metaVal = "default";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the initial "default" is returned.
            return metaVal;
        }

        return metaVal;
    }

    /**
     * 获取语言类型
     * @return
     */
    public static String getLanguage() {
        // Returns only the language code of the default locale, without country or variant.
        Locale l = Locale.getDefault();
        return l.getLanguage();
    }
}
