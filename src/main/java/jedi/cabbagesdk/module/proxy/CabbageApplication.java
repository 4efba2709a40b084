/*
 * Application subclass that sets up device-identifier, ad and attribution libraries at startup,
 * and only in the app's main process. onCreate runs the JLibrary entry and loads an optional ad
 * module by reflection. It then reads the third-channel name from manifest meta-data into
 * CabbageSDKAPP and starts AppLog and GDTAction. Their IDs come from properties files on the
 * classpath or, when those files are absent, from manifest meta-data. attachBaseContext installs
 * MultiDex before any of this runs.
 */
package jedi.cabbagesdk.module.proxy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.qq.gdt.action.GDTAction;

import garmevik.jedigames.platform.GarmeVikApplication;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

public class CabbageApplication extends GarmeVikApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate once per process, so this check keeps the setup from repeating in
        // any extra processes the app starts.
        if(isMainProcess()){
            try {
                JLibrary.InitEntry(getApplicationContext());
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // The ad module is loaded by name, so the app still starts when that class is not
                // packaged; the ClassNotFoundException is caught and printed.
                Class<?> clazz = Class.forName("cabbage.ad.module.CabbageADModule");
                Object obj = clazz.newInstance();
                Method onApplication = clazz.getDeclaredMethod("onApplication", Context.class);
                onApplication.invoke(obj,getApplicationContext());
            }catch (Exception e){
                e.printStackTrace();
            }

            ApplicationInfo info = null;
            try {
                info = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(),
                        PackageManager.GET_META_DATA);
                // String.valueOf turns a missing meta-data entry into the text "null" rather than
                // a null reference.
                CabbageSDKAPP.thirdChannelFlag = String.valueOf(info.metaData.get("THIRD_CHANNEL_NAME"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                InitConfig config;
                // A TT_APP_ID in /META-INF/tt.properties on the classpath takes precedence over
                // the manifest meta-data value.
                if(null != getClass().getResource("/META-INF/tt.properties")){
                    Properties properties = new Properties();
                    try (InputStream in = getClass().getResourceAsStream("/META-INF/tt.properties")) {
                        properties.load(in);
                    }
                    String tt_app_id = properties.getProperty("TT_APP_ID");
                    config = new InitConfig(tt_app_id, "示例");
                }else {
                    String tt_app_id = String.valueOf(info.metaData.get("TT_APP_ID"));
                    config = new InitConfig(tt_app_id, "示例");
                }

                config.setUriConfig(0);

                AppLog.setEnableLog(true);
                config.setEnablePlay(true);
                AppLog.init(this, config);


            } catch (IOException e) {
                e.printStackTrace();
            }

            if(null != getClass().getResource("/META-INF/garmevik.properties")){
                try {
                    Properties properties = new Properties();
                    try (InputStream in = getClass().getResourceAsStream("/META-INF/garmevik.properties")) {
                        properties.load(in);
                    }
                    String app_set_id = properties.getProperty("ACTION_SET_ID");
                    String app_secretkey = properties.getProperty("APP_SECRET_KEY");
                    Log.d("XCC","ACTION_SET_ID =" + app_set_id);
                    if(!TextUtils.isEmpty(app_set_id) && !TextUtils.isEmpty(app_secretkey)){
                        // The "null" comparison catches the text String.valueOf produces for a
                        // missing manifest entry. In the properties branch a missing key returns
                        // null, which isEmpty already rejects.
                        if(!app_set_id.equals("null") && !app_secretkey.equals("null")) {
                            //上游媒体 广点通系列初始化
                            GDTAction.init(CabbageApplication.this, app_set_id, app_secretkey);
                            Log.d("XCC", "GDTAction.init");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                String app_set_id = String.valueOf(info.metaData.get("ACTION_SET_ID"));
                String app_secretkey = String.valueOf(info.metaData.get("APP_SECRET_KEY"));
                if(!TextUtils.isEmpty(app_set_id) && !TextUtils.isEmpty(app_secretkey)){
                    if(!app_set_id.equals("null") && !app_secretkey.equals("null")) {
                        //上游媒体 广点通系列初始化
                        GDTAction.init(CabbageApplication.this, app_set_id, app_secretkey);
                        Log.d("XCC", "GDTAction.init");
                    }
                }
            }

        }
    }

    public boolean isMainProcess() {
        // The main process is named after the package, while other processes carry a suffix such
        // as ":remote". An unmatched pid yields an empty name, and both of these cases return
        // false.
        return getApplicationContext().getPackageName().equals(getCurrentProcessName());
    }

    //获得当前进程的名字
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // If several entries matched the pid, the last one would win; if none match, the empty
        // default is returned.
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        Log.d("XCC","processName =" + processName);
        return processName;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after super, so classes from secondary dex files can load
        // before onCreate on devices without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
