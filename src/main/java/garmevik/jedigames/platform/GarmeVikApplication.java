/*
 * Application subclass that fills GarmeVikSDKBean's static fields once when the process starts,
 * before any activity runs. It initialises JLibrary, gathers device identifiers and system details
 * through GarmeVikUtil and GarmeVikGetImeiUtil, then reads the app key, game ID and product
 * credentials from manifest meta-data or from a bundled properties file.
 */
package garmevik.jedigames.platform;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bun.miitmdid.core.JLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GarmeVikApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            //初始化获取oaid的SDK
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GarmeVikSDKBean.mac = GarmeVikUtil.getLocalMacAddress(this);
        GarmeVikSDKBean.ip = GarmeVikUtil.getPhoneIp();
        GarmeVikSDKBean.serial = GarmeVikUtil.getSerialNumber();
        GarmeVikSDKBean.androidID = GarmeVikUtil.getAndroidID(this);
        GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei1(this);
        // Falls back from the first IMEI to the second, then to the MEID, and keeps the first
        // value that is neither null nor empty.
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei2(this);
        }
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getMeid(this);
        }
        // device_num copies whichever identifier was found, which may still be null or empty.
        GarmeVikSDKBean.device_num = GarmeVikSDKBean.imei;
        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();
        GarmeVikSDKBean.device_os = GarmeVikUtil.getSystemModel();
        GarmeVikSDKBean.device_system = GarmeVikUtil.getSystemVersion();
        GarmeVikSDKBean.device_factory = GarmeVikUtil.getDeviceBrand();
        GarmeVikSDKBean.device_screen = GarmeVikUtil.getScreenSize(this);
        GarmeVikSDKBean.net_work = GarmeVikUtil.isWifiOrMobile(this);
        GarmeVikSDKBean.packageName = getPackageName();
        GarmeVikSDKBean.signMd5 =  GarmeVikUtil.getSignMd5Str(getApplicationContext());
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Needs GARMEVIK_APPKEY and GARMEVIK_GAME_ID meta-data. A missing key becomes the string "null"
        // through String.valueOf. If the package lookup failed, applicationInfo is null and this
        // line throws.
        GarmeVikSDKBean.appKey = String.valueOf(applicationInfo.metaData.get("GARMEVIK_APPKEY"));
        GarmeVikSDKBean.gameID = String.valueOf(applicationInfo.metaData.get("GARMEVIK_GAME_ID"));
        try {
            // A /META-INF/mp.properties resource on the classpath takes precedence over meta-data
            // for the product ID and key; a property missing from the file leaves the field null,
            // whereas the meta-data path gives the string "null".
            if (this.getApplicationContext().getClass().getResource("/META-INF/mp.properties") != null) {
                Properties properties = new Properties();
                try (InputStream in = this.getApplicationContext().getClass().getResourceAsStream("/META-INF/mp.properties")) {
                    properties.load(in);
                }
                GarmeVikSDKBean.productId = properties.getProperty("GARMEVIK_PRODUCT_ID");
                GarmeVikSDKBean.productKey = properties.getProperty("GARMEVIK_PRODUCT_KEY");
            } else {
                // This branch also dereferences applicationInfo, so it fails in the same way as
                // the lines above when the package lookup failed.
                GarmeVikSDKBean.productId = String.valueOf(applicationInfo.metaData.get("GARMEVIK_PRODUCT_ID"));
                GarmeVikSDKBean.productKey = String.valueOf(applicationInfo.metaData.get("GARMEVIK_PRODUCT_KEY"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
