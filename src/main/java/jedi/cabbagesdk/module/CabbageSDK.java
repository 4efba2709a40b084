/*
 * Connects a game to a channel client SDK. It forwards login, payment, role reports, logout, exit
 * and activity lifecycle calls to CabbageClientSDK, and turns the channel's events back into
 * string-typed results on the game's CabbageSDKCallback. onCreate has to run first: it creates the
 * channel client, fills the static app and device fields of CabbageSDKAPP from manifest meta-data
 * and a properties resource, and registers resultCallback. On API 23 and later, with a target SDK
 * above 22, onResume drives the runtime permission request, and a polling runnable starts the
 * channel once isAllGranted is true. Login and payment results go through the server over HTTP
 * before the game hears of them, and static flags carry state across activity instances.
 */
package jedi.cabbagesdk.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import channel.garmevik.sdk.CabbageClientSDK;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.jedi.cabbagesdk.base.CabbageSDKListener;
import com.jedi.cabbagesdk.base.ExitDialogRESFinder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.http.CabbageGameReport;
import jedi.cabbagesdk.module.http.CabbageHttp;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import jedi.cabbagesdk.module.util.CabbageGetImeiUtil;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageMiitHelper;
import jedi.cabbagesdk.module.util.CabbageUtil;
import jedi.cabbagesdk.module.view.CabbageWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are static, so they outlive any single activity and are shared with every instance.
 * getsInst hands out one lazily created instance.
 */
public class CabbageSDK implements BaseCabbageSDK, SDKActivityLifecycle {
    private static final int REQUEST_CODE = 1080;
    private CabbageClientSDK mClientSDK;
    private ApplicationInfo appInfo;
    /**
     * Declared volatile so that the double-checked locking in getsInst never publishes a
     * half-built instance to another thread.
     */
    private static volatile CabbageSDK sInst;
    private CabbageMiitHelper miitHelper;
    /**
     * Set to the activity on every onCreate, so it always holds the newest one. The permission
     * code casts it to Activity, and the dialogs and toasts use it as their context.
     */
    private static Context mContext;
    private boolean isLoginSuccess = false;
    /**
     * Assigned only on the first onCreate. The payment web view and doCpPayCallback's
     * runOnUiThread use this first activity even after mContext has moved on to a later one.
     */
    public static Activity uiActivity;
    /**
     * Guards the one-time set-up in onCreate. Because it is static, it stays true for the life of
     * the process.
     */
    static boolean isInit;
    private static int certificationCode;
    private Properties props;
    private Handler handler = new Handler();
    /**
     * Holds the permissions that getPermissions requests. The first onCreate rebuilds it from the
     * caller's list.
     */
    private static List<String> mPermissions = new ArrayList<>();
    /**
     * onResume sets this to true as soon as it makes the permission request. noPermission sets it
     * back to false only when every requested permission was denied. The polling runnable starts
     * the channel only while it is true.
     */
    private static boolean isAllGranted;
    /**
     * Built in the first onCreate. getPermissions posts it through mHandler, and it reposts itself
     * every 1500 ms until isAllGranted is true.
     */
    private Runnable runnable;
    /**
     * Makes sure FIRST_AUTHORIZATION_SUCCESS reaches the game at most once per process, whichever
     * path sends it.
     */
    private static boolean isCallBackPermission;
    /**
     * Created in the first onCreate. A no-argument Handler binds to the looper of the calling
     * thread, which here is the activity's main thread.
     */
    private Handler mHandler;
    /**
     * Set when the user denies a permission. onResume then shows the help dialog instead of asking
     * again, and the dialog's button clears it.
     */
    private static boolean isRefuse;
    private static boolean isGuestLogin;


    public CabbageClientSDK getmClientSDK() {
        return mClientSDK;
    }

    /**
     * Double-checked locking: the outer null test avoids taking the lock on every call, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static CabbageSDK getsInst() {
        if (sInst == null) {
            synchronized (CabbageSDK.class) {
                if (sInst == null)
                    sInst = new CabbageSDK();
            }
        }
        return sInst;
    }

    @Override
    public void login() {
        // Frame 1 of a fresh Throwable's stack trace is the caller of login, so this logs which
        // class started the login.
        Log.i("GQ", "current_ =" + new Throwable().getStackTrace()[1].getClassName());
        // The outcome comes back later through resultCallback as LOGIN_SUCCESS or LOGIN_FAIL. A
        // channel success is then checked with the server before the game is told.
        mClientSDK.doLogin();
    }

    @Override
    public void pay(final Bundle bundle) {
        // Creates a server order first. After that, the game either gets an immediate PAY_FAIL, or
        // a web view opens, or the channel's doPay is called with the caller's bundle, which has
        // been extended with server fields.
        CabbageHttp cbgHttp = new CabbageHttp();
        CabbageLog.debug("JEDI_XCC", "CABBAGE_SDK_PAY :" + "https://sdk-server.example/api/pay/create");
        // CabbageClientParams builds the query from the game's payment bundle. The reply comes
        // back asynchronously through this callback.
        cbgHttp.sendGet("https://sdk-server.example/api/pay/create", CabbageClientParams.getPayData(bundle), 1, new CabbageSDKCallback() {
            @Override
            public void onResult(String type, JSONObject object) {
                // Only the two string types handled below lead to any action. Any other type is
                // ignored.
                switch (type) {
                    case "HTTP_REQUEST_SUCCESS":
                        // A null reply object on success sends no event to the game.
                        if (object != null) {
                            JSONObject json;
                            int create_pay_code;
                            String create_pay_msg;
                            try {
                                // The reply's content field holds JSON text. It is parsed into its
                                // own object before code and msg are read.
                                json = new JSONObject(object.getString("content"));
                                create_pay_code = json.getInt("code");
                                create_pay_msg = json.getString("msg");
                                CabbageLog.debug("JEDI_XCC", "create_pay_code :" + create_pay_code);
                                CabbageLog.debug("JEDI_XCC", "create_pay_msg :" + create_pay_msg);
                                // On -1 the msg text is parsed as a JSON object. A plain-text msg
                                // throws here, and the catch below reports PAY_FAIL.
                                if (create_pay_code == -1) {
                                    CabbageLog.debug("JEDI_XCC", "获取服务端数据失败 ：" + create_pay_msg);
                                    sdkCallbackToCP.onResult("PAY_FAIL", new JSONObject(create_pay_msg));
                                } else if (create_pay_code == 0) {
                                    CabbageLog.debug("JEDI_XCC", "获取服务端数据成功 ：" + json.toString());
                                    // data is also JSON text. Each read below parses
                                    // json.getString("data") again instead of reusing data_json,
                                    // and the result is the same.
                                    JSONObject data_json = new JSONObject(json.getString("data"));
                                    // sdk_info, jh_trade_no, jh_callback_url and switch_pay are
                                    // all read with getString or getInt, so each must be present
                                    // in data. A missing key throws JSONException, and the payment
                                    // stops with PAY_FAIL.
                                    if (data_json.getString("sdk_info") != null) {
                                        // These server values are added to the game's own bundle,
                                        // so the later doPay call receives the original payment
                                        // fields together with sdk_info, jh_trade_no and
                                        // jh_callback_url.
                                        bundle.putString("sdk_info", new JSONObject(json.getString("data")).getString("sdk_info").toString());
                                    }
                                    bundle.putString("jh_trade_no", new JSONObject(json.getString("data")).getString("jh_trade_no"));
                                    bundle.putString("jh_callback_url", new JSONObject(json.getString("data")).getString("jh_callback_url"));
                                    int can_switch = new JSONObject(json.getString("data")).getInt("switch_pay");
                                    Log.d("XCC_UC", "can_switch =" + can_switch);
                                    // For example, data {"switch_pay":1,"switch_pay_url":u} opens
                                    // CabbageWebView with u and never calls the channel's doPay.
                                    // Any other switch_pay value, such as 0, goes to doPay.
                                    // switch_pay_url is read only when switch_pay is 1.
                                    if (can_switch == 1) {
                                        String switch_pay_url = new JSONObject(json.getString("data")).getString("switch_pay_url");
                                        // Uses uiActivity, the activity from the first onCreate,
                                        // to start the web view. That activity must still be
                                        // usable at this point.
                                        Intent intent = new Intent(uiActivity, CabbageWebView.class);
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("url", switch_pay_url);
                                        intent.putExtras(bundle1);
                                        uiActivity.startActivity(intent);
                                    } else {
                                        Log.d("XCC_UC", "doPay");
                                        mClientSDK.doPay(bundle);
                                    }
                                } else {
                                    // Codes other than 0 and -1 reach the game as PAY_FAIL with
                                    // the code and the server's msg.
                                    CabbageLog.debug("JEDI_XCC", "请求错误 {" + create_pay_msg + ":" + create_pay_code + "}");
                                    // For example, code 3 with msg "m" reaches the game as
                                    // PAY_FAIL {"result":"3","msg":"m"}, posted on the UI thread.
                                    doCpPayCallback(create_pay_code, create_pay_msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On any parse error the game receives the raw HTTP reply object,
                                // not a result and msg pair.
                                sdkCallbackToCP.onResult("PAY_FAIL", object);
                            }
                        }
                        break;
                    // The raw failure object is passed to the game unchanged. It must not be null,
                    // because toString is called on it first.
                    case " HTTP_REQUEST_FAIL":
                        CabbageLog.debug("JEDI_XCC", "支付数据发送失败 :" + object.toString());
                        sdkCallbackToCP.onResult("PAY_FAIL", object);
                        break;
                }
            }
        });
    }

    /**
     * Sends the game a payment result on uiActivity's UI thread. Code 0 becomes PAY_SUCCESS with
     * result "0". Any other code becomes PAY_FAIL, with the code as a string in result, so code 7
     * with info "x" gives {"result":"7","msg":"x"}.
     */
    public void doCpPayCallback(final int code, final String info) {

        // Without a game callback nothing is posted and the result is dropped silently.
        if (sdkCallbackToCP != null) {
            uiActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        final Map<String, String> extra_data = new HashMap<>();

                        extra_data.put("result", "0");//0为成功，其他为失败；
                        extra_data.put("msg", info);
                        sdkCallbackToCP.onResult("PAY_SUCCESS", new JSONObject(extra_data));//extra_data format({json object})
                    } else {
                        CabbageLog.debug("CBG_XCC", "PAY_FAIL =" + info);

                        final Map<String, String> extra_data = new HashMap<>();

                        extra_data.put("result", String.valueOf(code));//0为成功，其他为失败；
                        extra_data.put("msg", info);
                        sdkCallbackToCP.onResult("PAY_FAIL", new JSONObject(extra_data));
                    }

                }
            });

        }
    }


    /**
     * Copies the role fields into a Bundle under the keys the channel expects, turning the level
     * and event type into decimal strings. When debug UI is on, it first shows a dialog with the
     * fields. The dialog does not block, so the report is sent right away.
     */
    @Override
    public void submitACHV(CabbageSDKACHV achv) {
        //上报角色信息
        Bundle bundle = new Bundle();
        String role_id = achv.getRoleId();
        String role_name = achv.getRoleName();
        String server_name = achv.getServerName();
        String server_id = achv.getServerID();
        String register_time = achv.getRoleCTime();
        String openuid = achv.getOpenUID();
        String level_time = achv.getRoleLevelMTime();
        int role_level = achv.getLevel();
        int event_type = achv.getDataType();
        // is_show_debug_ui comes from String.valueOf on the manifest meta-data. A missing key
        // therefore gives the text "null" rather than a null reference, and only a meta-data value
        // of true or "true" turns the dialog on.
        if (CabbageSDKAPP.is_show_debug_ui.equals("true")) {
            String msg = "角色Id =" + role_id + "\n" + "角色名 =" + role_name + "\n" + "服务器名 =" + server_name + "\n"
                    + "服务器ID =" + server_id + "\n" + "角色创建时间 =" + register_time + "\n"
                    + "角色openuid =" + openuid + "\n" + "角色升级时间 =" + level_time + "\n"
                    + "角色等级 =" + role_level;
            String title = null;
            // Data types 1 to 5 get a fixed title. Any other value leaves title null, and the
            // dialog then shows only the message.
            switch (event_type) {
                case 1:
                    title = "创建角色";
                    break;
                case 2:
                    title = "角色登录";
                    break;
                case 3:
                    title = "角色升级";
                    break;
                case 4:
                    title = "元宝变更";
                    break;
                case 5:
                    title = "登出游戏";
                    break;
            }
            showDebugUI(title, msg);

        }
        bundle.putString("openUID", openuid);
        bundle.putString("role_id", role_id);
        bundle.putString("roleName", role_name);
        bundle.putString("role_level", String.valueOf(role_level));
        bundle.putString("serverName", server_name);
        bundle.putString("server_id", server_id);
        bundle.putString("register_time", register_time);
        bundle.putString("level_time", level_time);
        bundle.putString("event_type", String.valueOf(event_type));
        mClientSDK.doSubmitACHV(bundle);
    }

    @Override
    public void exitApp() {
        // The exit result reaches the game later as EXIT_SUCCESS or EXIT_FAIL through
        // resultCallback.
        mClientSDK.doExitApp();
    }

    @Override
    public void logout() {
        // The result comes back as LOGOUT_SUCCESS or LOGOUT_FAIL, and a success also clears
        // isLoginSuccess.
        mClientSDK.doLogout();
        Log.d("XCC", "logout");
    }

    public void doGuestLogin() {
        // Records that a guest login was asked for before handing it to the channel.
        isGuestLogin = true;
        mClientSDK.doGuestLogin();
    }

    @Override
    public void startCpaturer(Bitmap bitmap) {
        mClientSDK.startCpaturer(bitmap);
    }

    @Override
    public void verify(Activity activity) {
        // Gets the client through CabbageClientSDK.getInstance instead of reading mClientSDK, so
        // this call does not rely on the field that onCreate assigns.
        CabbageClientSDK.getInstance().doVerify(activity);
    }


    /**
     * Only the first call initialises. Later calls point mContext at the new activity and register
     * the channel listener again. The parameter shadows the static field, so this.mPermissions is
     * the field.
     */
    @Override
    public void onCreate(Activity activity, List<String> mPermissions) {
        Log.d("XCC", "onCreate");
        Log.d("XCC", "isInit = " + isInit);
        // mContext is updated before the isInit check, so later activities replace it even though
        // the one-time set-up is skipped.
        mContext = activity;

        if (!isInit) {
            isInit = true;
            mClientSDK = CabbageClientSDK.getInstance();
            //初始化权限
            this.mPermissions = new ArrayList<>();
            // The loop runs size plus 1 times. Each index copies the caller's permission, except
            // that coarse and fine location are replaced by WRITE_EXTERNAL_STORAGE, and the extra
            // last pass appends WRITE_EXTERNAL_STORAGE. For example, [READ_PHONE_STATE,
            // ACCESS_FINE_LOCATION] becomes [READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE,
            // WRITE_EXTERNAL_STORAGE], and an empty list becomes [WRITE_EXTERNAL_STORAGE].
            for (int i = 0; i < mPermissions.size() + 1; i++) {
                if (i == mPermissions.size()) {
                    this.mPermissions.add(i, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    if (mPermissions.get(i).equals(Manifest.permission.ACCESS_COARSE_LOCATION) || mPermissions.get(i).equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        this.mPermissions.add(i, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        this.mPermissions.add(i, mPermissions.get(i));
                    }
                }
            }
            // The manifest must declare an application meta-data block, because appInfo.metaData
            // is dereferenced without a null check. Each value goes through String.valueOf, so a
            // missing key is stored as the text "null".
            try {
                //获取manifest中渠道value值
                appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                CabbageSDKAPP.thirdChannelID = String.valueOf(appInfo.metaData.get("THIRD_CHANNEL_APP_ID"));
                CabbageSDKAPP.thirdChannelFlag = String.valueOf(appInfo.metaData.get("THIRD_CHANNEL_NAME"));
                Log.d("XCC", "CabbageSDKAPP.thirdChannelFlag =" + CabbageSDKAPP.thirdChannelFlag);
                //包名
                CabbageSDKAPP.packageName = mContext.getPackageName();
                //APPKEY
                CabbageSDKAPP.appKey = String.valueOf(appInfo.metaData.get("CABBAGE_APPKEY"));
                CabbageSDKAPP.gameID = String.valueOf(appInfo.metaData.get("CABBAGE_GAME_ID"));
                CabbageSDKAPP.is_show_debug_ui = String.valueOf(appInfo.metaData.get("CABBAGE_DEBUG_UI_SHOW"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Falls back to "9999" when channel.properties is absent or has no package_id. If
            // reading the file throws IOException, getProperty returns "" and that empty string is
            // stored instead.
            String package_id = getProperty("package_id");
            if (null == package_id) {
                package_id = "9999";
            }
            CabbageSDKAPP.packageId = package_id;
            //初始化参数
            uiActivity = activity;
            // These device values are read once, on the first onCreate, and are not refreshed
            // later.
            CabbageSDKAPP.signMd5 = CabbageUtil.getSignMd5Str(mContext);
            CabbageSDKAPP.mac = CabbageUtil.getLocalMacAddress(mContext);
            CabbageSDKAPP.ip = CabbageUtil.getPhoneIp();
            CabbageSDKAPP.serial = CabbageUtil.getSerialNumber();
            CabbageSDKAPP.androidID = CabbageUtil.getAndroidID(mContext);
            // Copies whatever imei holds at this moment. The IMEI lookups in onResume and
            // getPermissions run later and assign a new string to imei, so device_num does not
            // follow them.
            CabbageSDKAPP.device_num = CabbageSDKAPP.imei;
            CabbageSDKAPP.device_os = CabbageUtil.getSystemModel();
            CabbageSDKAPP.device_system = CabbageUtil.getSystemVersion();
            CabbageSDKAPP.device_factory = CabbageUtil.getDeviceBrand();
            CabbageSDKAPP.device_screen = CabbageUtil.getScreenSize(mContext);
            CabbageSDKAPP.net_work = CabbageUtil.isWifiOrMobile(mContext);
            CabbageSDKAPP.sPromoter = "";
            CabbageSDKAPP.sChannel = "";
            // Once the helper reports device ids, the first-activation report is sent.
            // getPermissions also schedules the same report a minute after permissions are
            // granted.
            miitHelper = new CabbageMiitHelper(new CabbageMiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    Log.d("XCC", "ids =" + ids);
                    CabbageGameReport.reportFirstActivation(mContext);

                }
            });
            //注册PSDK信息回调
            mClientSDK.setCabbageSDKListener(resultCallback);
            // On this path the listener has already been registered, so channel events reach
            // resultCallback from the moment init runs.
            mHandler = new Handler();
            // On the runtime-permission path the channel's init is deferred. The runnable waits
            // for isAllGranted, then starts the channel and tells the ad module that permissions
            // are in place. It is first posted from getPermissions' grant callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.getApplicationInfo().targetSdkVersion > 22) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (isAllGranted) {
                            Log.d("XCC", "channel_init");
                            mClientSDK.init(mContext);
                            //注册掉广告权限
                            try {
                                // The ad module is looked up by class name. If it is not packaged,
                                // the exception is caught and only logged, and the channel still
                                // starts.
                                Class<?> ad_clazz = Class.forName("cabbage.ad.module.CabbageADModule");
                                Object ad_clazzObj = ad_clazz.newInstance();
                                Method adMethod = ad_clazz.getDeclaredMethod("onHasPermission", Context.class);
                                adMethod.invoke(ad_clazzObj, mContext);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Drops any pending repost, so that the channel is started only once
                            // per successful poll.
                            mHandler.removeCallbacks(runnable);
                        } else {
                            // Polls again after 1500 ms. The loop keeps going for as long as
                            // isAllGranted stays false.
                            mHandler.postDelayed(runnable, 1500);
                        }
                    }
                };

            } else {
                //该目标下默认打开
                mClientSDK.init(mContext);
                // Below API 23, or with a target of 22 or lower, permissions are granted at
                // install time, so the channel starts and device ids are requested straight away.
                miitHelper.getDeviceIds(mContext);
                //注册掉广告权限

                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (isAllGranted) {
                            //不用二次申请的直接开
                            //注册掉广告权限
                            try {
                                //广告注册
                                Class<?> ad_clazz = Class.forName("cabbage.ad.module.CabbageADModule");
                                Object ad_clazzObj = ad_clazz.newInstance();
                                Method adMethod = ad_clazz.getDeclaredMethod("onHasPermission", Context.class);
                                adMethod.invoke(ad_clazzObj, mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mHandler.removeCallbacks(runnable);
                        } else {
                            mHandler.postDelayed(runnable, 1500);
                        }
                    }
                };
            }

        } else {
            // Later onCreate calls only register the listener again, because onDestroy removes it.
            mClientSDK.setCabbageSDKListener(resultCallback);
        }

    }

    /**
     * Requests the single permission name. A full grant sends AUTHORIZATION_SUCCESS. When the
     * grant is only partial, isAll is false and the game gets no event. With isFocus the request
     * is built with constantRequest, and failure is reported only when the denial callback's quick
     * flag is true. Without isFocus, any denial reports failure. mContext must be an Activity.
     */
    public void Authorize(String name, boolean isFocus) {
        if (isFocus) {
            XXPermissions.with((Activity) mContext)
                    .permission(name)
                    .constantRequest()
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            if (isAll) {
                                sdkCallbackToCP.onResult("AUTHORIZATION_SUCCESS", null);
                                return;
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (quick) {
                                sdkCallbackToCP.onResult("AUTHORIZATION_FAIL", null);
                                return;
                            }
                        }
                    });
        } else {
            XXPermissions.with((Activity) mContext)
                    .permission(name)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            if (isAll) {
                                sdkCallbackToCP.onResult("AUTHORIZATION_SUCCESS", null);
                                return;
                            }

                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            sdkCallbackToCP.onResult("AUTHORIZATION_FAIL", null);
                        }
                    });
        }
    }

    /**
     * Requests every permission in mPermissions through XXPermissions, using mContext as the
     * Activity. Its grant callback fills the device identifiers and starts the channel. Its denial
     * callback sets the flags that make onResume show the help dialog.
     */
    private void getPermissions() {
        Log.d("XCC", "getPermissions");
        Log.d("XCC", "name = " + mContext.getClass().getSimpleName());
        XXPermissions.with((Activity) mContext)
                .permission(mPermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        Log.d("XCC", "hasAllPermission");
                        // Tries the first IMEI, then the second, then the MEID. Each fallback runs
                        // only while the value is still null or empty.
                        CabbageSDKAPP.imei = CabbageGetImeiUtil.getImei1(mContext);
                        if (CabbageSDKAPP.imei == null || CabbageSDKAPP.imei.isEmpty()) {
                            CabbageSDKAPP.imei = CabbageGetImeiUtil.getImei2(mContext);
                        }
                        if (CabbageSDKAPP.imei == null || CabbageSDKAPP.imei.isEmpty()) {
                            CabbageSDKAPP.imei = CabbageGetImeiUtil.getMeid(mContext);
                        }
                        CabbageSDKAPP.uuid = CabbageUtil.getUniquePsuedoID();
                        miitHelper.getDeviceIds(mContext);

                        Handler handler = new Handler();
                        // Sends the first-activation report 60 000 ms after the grant, whether or
                        // not the device-id helper has already sent one.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("XCC", "reportFirstActivation_2");
                                CabbageGameReport.reportFirstActivation(mContext);
                            }
                        }, 60000);
                        // Starts the polling runnable. onResume set isAllGranted to true right
                        // after making this request, so unless a full denial has cleared it since,
                        // the first run initialises the channel.
                        mHandler.post(runnable);
                        final Handler handler2 = new Handler();
                        // Two seconds later, calls the channel's onResume and sends
                        // FIRST_AUTHORIZATION_SUCCESS once per process.
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("XCC", "mClientSDK.onResume");
                                mClientSDK.onResume();
                                if (!isCallBackPermission ) {
                                    sdkCallbackToCP.onResult("FIRST_AUTHORIZATION_SUCCESS", null);
                                    isCallBackPermission = true;
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // The next resume shows the help dialog. When nothing was granted, the
                        // channel has not started, so the resume after settings asks again.
                        Log.d("XCC", "noPermission");
                        isRefuse = true;
                        // isAllGranted is cleared only when the denied list covers every requested
                        // permission. For example, if [A, B] is requested and only B is denied,
                        // the flag stays true and the channel still starts.
                        if (denied.containsAll(mPermissions)) {
                            isAllGranted = false;
                        }
                    }
                });
    }

    /**
     * Loads /META-INF/channel.properties from the classpath on every call and overwrites props
     * each time. It returns null when the resource is absent or the key is missing, and "" when
     * reading throws IOException. try-with-resources closes the stream in every case.
     */
    protected String getProperty(String key) {
        if (getClass().getResource("/META-INF/channel.properties") != null) {
            String value = "";
            try {
                props = new Properties();
                try (InputStream in = this.getClass().getResourceAsStream("/META-INF/channel.properties")) {
                    props.load(in);
                }
                value = props.getProperty(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return value;
        }
        return null;
    }


    @Override
    public void onStart(Activity activity) {
        // Like every lifecycle forwarder below, this needs mClientSDK, which is set only in the
        // first onCreate. onCreate must therefore come first, or these calls throw
        // NullPointerException.
        mClientSDK.onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        mClientSDK.onRestart();
    }

    /**
     * On API 23 and later, with a target above 22, the first resume makes the permission request.
     * Later resumes forward to the channel and refresh the IMEI. After a denial, the next resume
     * shows a help dialog whose button opens the permission settings. On older devices every
     * resume refreshes the IMEI, resumes the channel and notifies the ad module.
     */
    @Override
    public void onResume(final Activity activity) {
        Log.d("XCC", "onResume");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.getApplicationInfo().targetSdkVersion > 22) {
            if (isRefuse) {
                // The title and the button label are looked up by resource name through
                // ExitDialogRESFinder. The message is fixed text.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(ExitDialogRESFinder.getDialogId(mContext, "string", "cbg_help"));
                builder.setMessage("权限获取失败，请授权后再试喔！");
                builder.setNegativeButton(ExitDialogRESFinder.getDialogId(mContext, "string", "cbg_quit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the app's permission settings and clears isRefuse. When the user
                        // comes back, the next resume asks again only if isAllGranted was cleared
                        // by a full denial.
                        XXPermissions.gotoPermissionSettings(mContext);
                        isRefuse = false;
                    }
                });

                // The dialog cannot be cancelled, so its button is the only way to close it.
                builder.setCancelable(false);
                builder.show();
            } else {
                if (!isAllGranted) {
                    Log.d("XCC", "!isAllGranted");
                    getPermissions();
                    // This is set as soon as the request is made, not on grant, so later resumes
                    // take the other branch instead of requesting again; refusing every permission clears it.
                    isAllGranted = true;
                } else if (isAllGranted) {
                    Log.d("XCC", "isAllGranted");
                    // The channel is resumed before the IMEI is read again, so the channel sees
                    // the value from before this resume.
                    mClientSDK.onResume();
                    CabbageSDKAPP.imei = CabbageGetImeiUtil.getImei1(mContext);
                    if (CabbageSDKAPP.imei == null || CabbageSDKAPP.imei.isEmpty()) {
                        CabbageSDKAPP.imei = CabbageGetImeiUtil.getImei2(mContext);
                    }
                    if (CabbageSDKAPP.imei == null || CabbageSDKAPP.imei.isEmpty()) {
                        CabbageSDKAPP.imei = CabbageGetImeiUtil.getMeid(mContext);
                    }
                    CabbageSDKAPP.uuid = CabbageUtil.getUniquePsuedoID();
                }
            }
        } else {
            // Install-time permissions apply here, so the IMEI fallback chain and the ad-module
            // notice run on every resume with no request.
            CabbageSDKAPP.imei = CabbageGetImeiUtil.getImei1(mContext);
            if (CabbageSDKAPP.imei == null || CabbageSDKAPP.imei.isEmpty()) {
                CabbageSDKAPP.imei = CabbageGetImeiUtil.getImei2(mContext);
            }
            if (CabbageSDKAPP.imei == null || CabbageSDKAPP.imei.isEmpty()) {
                CabbageSDKAPP.imei = CabbageGetImeiUtil.getMeid(mContext);
            }
            CabbageSDKAPP.uuid = CabbageUtil.getUniquePsuedoID();
            mClientSDK.onResume();
            //注册掉广告权限
            try {
                //广告注册
                Class<?> ad_clazz = Class.forName("cabbage.ad.module.CabbageADModule");
                Object ad_clazzObj = ad_clazz.newInstance();
                Method adMethod = ad_clazz.getDeclaredMethod("onHasPermission", Context.class);
                adMethod.invoke(ad_clazzObj, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Static, so the first resume in the process sends FIRST_AUTHORIZATION_SUCCESS and
            // later resumes, even from new activities, do not.
            if (!isCallBackPermission) {
                sdkCallbackToCP.onResult("FIRST_AUTHORIZATION_SUCCESS", null);
                isCallBackPermission = true;

            }
        }

    }

    @Override
    public void onPause(Activity activity) {
        mClientSDK.onPause();
    }

    @Override
    public void onStop(Activity activity) {
        mClientSDK.onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        // Forwards the destroy to the channel before its listener is removed.
        mClientSDK.onDestroy();
        // The listener is removed here, and every later onCreate registers it again.
        mClientSDK.unRegisterCabbageSDKListener();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Passed to the channel unchanged. This class does not inspect the intent.
        mClientSDK.onNewIntent(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All request codes go to the channel unfiltered, including any that the channel did not
        // start itself.
        mClientSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must be set through setCabbageSDKCallback before any event arrives. Every path except
     * doCpPayCallback calls onResult on it without a null check.
     */
    private CabbageSDKCallback sdkCallbackToCP;

    public void setCabbageSDKCallback(CabbageSDKCallback callBack) {
        this.sdkCallbackToCP = callBack;
    }

    /**
     * Turns channel events into game events. extra_data is one map shared by all events, so each
     * case clears it before filling.
     */
    private CabbageSDKListener resultCallback = new CabbageSDKListener() {
        // new JSONObject(extra_data) copies the entries into the new object, so clearing the map
        // for the next event does not change results already sent.
        Map<String, String> extra_data = new HashMap<>();

        public void onCallBack(final String type, Bundle bundle) {
            switch (type) {
                // After the channel reports a login, the channel bundle is checked with the
                // server. A reply code of 0 becomes LOGIN_SUCCESS with data, game_id, result "0"
                // and msg. For example, code 5 with msg "m" becomes LOGIN_FAIL
                // {"result":"5","msg":"m"}, and two toasts are shown.
                case "LOGIN_SUCCESS":
                    CabbageLog.debug("JEDI_XCC", "CHANNEL_LOGIN_SUCCESS");
                    CabbageHttp request_login = new CabbageHttp();
                    Log.d("XCC", "4 =" + bundle.getString("extend_4"));

                    request_login.sendGet("https://sdk-server.example/api/user/login", CabbageClientParams.getLoginData(bundle), 1, new CabbageSDKCallback() {
                        @Override
                        public void onResult(String type, JSONObject object) {
                            switch (type) {
                                case "HTTP_REQUEST_SUCCESS":
                                    int code;
                                    int user_id;
                                    String login_msg;
                                    if (object != null) {
                                        JSONObject json;
                                        try {
                                            json = new JSONObject(object.getString("content"));
                                            code = json.getInt("code");
                                            CabbageLog.debug("JEDI_XCC", "Login_Success_code =" + code);
                                            // data is read before msg, even on failure codes, so a
                                            // failure reply without data fails parsing and the
                                            // game gets the raw reply instead of result and msg.
                                            CabbageLog.debug("JEDI_XCC", "Login_Success_data =" + json.getString("data"));
                                            login_msg = json.getString("msg");

                                            if (code != 0) {
                                                CabbageLog.error("登录失败 ：" + login_msg);
                                                extra_data.clear();
                                                extra_data.put("result", String.valueOf(code));
                                                extra_data.put("msg", login_msg);

                                                // A failed login shows two toasts: a plain Toast
                                                // with the server message and a CabbageUtil toast
                                                // with a prefix.
                                                Toast.makeText(mContext, login_msg, Toast.LENGTH_SHORT).show();
                                                CabbageUtil.showToast(mContext, "登录失败：" + login_msg);

                                                sdkCallbackToCP.onResult("LOGIN_FAIL", new JSONObject(extra_data));
                                            } else if (code == 0) {
                                                extra_data.clear();
                                                extra_data.put("data", json.getString("data"));
                                                // user_id inside data must be an integer. It is
                                                // handed to the ad module's setUserId by reflection,
                                                // and a missing ad module is only logged.
                                                user_id = new JSONObject(json.getString("data")).getInt("user_id");
                                                try {
                                                    Class<?> ad_clazz = Class.forName("cabbage.ad.module.CabbageADModule");
                                                    Object ad_clazzObj = ad_clazz.newInstance();
                                                    Method adMethod = ad_clazz.getDeclaredMethod("setUserId", int.class);
                                                    adMethod.invoke(ad_clazzObj, user_id);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                extra_data.put("game_id", CabbageSDKAPP.gameID);
                                                extra_data.put("result", "0");
                                                extra_data.put("msg", "登录成功");
                                                isLoginSuccess = true;
                                                if (CabbageSDKAPP.is_show_debug_ui.equals("true")) {
                                                    showDebugUI("登录成功", json.getString("data"));
                                                }
                                                sdkCallbackToCP.onResult("LOGIN_SUCCESS", new JSONObject(extra_data));
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A reply without code, msg, data or user_id is a failed login.
                                            sdkCallbackToCP.onResult("LOGIN_FAIL", object);
                                        }

                                    }
                                    break;
                                // On request failure, msg and code are read from the HTTP object
                                // itself. If either is missing, the exception is only logged and
                                // the game gets no LOGIN_FAIL.
                                case " HTTP_REQUEST_FAIL":
                                    String login_fail_msg;
                                    try {
                                        login_fail_msg = object.getString("msg");
                                        code = object.getInt("code");

                                        extra_data.clear();

                                        extra_data.put("result", String.valueOf(code));
                                        extra_data.put("msg", login_fail_msg);

                                        CabbageUtil.showToast(mContext, "登录失败：" + login_fail_msg);
                                        CabbageLog.debug("JEDI_XCC", "Login_HTTP_REQUEST_FAIL =" + object.toString());

                                        sdkCallbackToCP.onResult("LOGIN_FAIL", new JSONObject(extra_data));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });

                    break;
                // Passes the channel's own result and error_tips to the game as result and msg,
                // without asking the server.
                case "LOGIN_FAIL":
                    isLoginSuccess = false;
                    extra_data.clear();

                    extra_data.put("result", bundle.getString("result"));
                    extra_data.put("msg", bundle.getString("error_tips"));
                    Log.d("jedi_xcc", "sdkCallbackToCP = " + sdkCallbackToCP);
                    sdkCallbackToCP.onResult("LOGIN_FAIL", new JSONObject(extra_data));
                    break;
                // If the channel provides a server-side payment result bundle, it is checked with
                // the server first and the server's code decides between PAY_SUCCESS and PAY_FAIL.
                // If the bundle is null, the game gets PAY_SUCCESS at once, with transNo as msg.
                case "PAY_SUCCESS":
                    Bundle result_bundle = CabbageClientSDK.getInstance().serverPayResult();
                    if (result_bundle != null) {
                        CabbageHttp quest_pay_result = new CabbageHttp();
                        quest_pay_result.sendGet("https://sdk-server.example/api/pay/client_callback", CabbageClientParams.questPayResult(result_bundle), 1, new CabbageSDKCallback() {
                            @Override
                            public void onResult(String type, JSONObject object) {

                                switch (type) {
                                    case "HTTP_REQUEST_SUCCESS":
                                        JSONObject json;
                                        // The defaults are overwritten before use. A reply that
                                        // fails to parse reaches the catch block without any event
                                        // being sent.
                                        int success_code = 0;
                                        String pay_message = null;
                                        if (object != null) {
                                            try {
                                                json = new JSONObject(object.getString("content"));
                                                success_code = json.getInt("code");
                                                Log.d("XCC_YYB", "code =" + success_code);
                                                CabbageLog.debug("quest_result", "quest_result =" + success_code);
                                                CabbageLog.debug("quest_result", "quest_result_data =" + json.getString("data"));
                                                pay_message = json.getString("msg");
                                                Log.d("XCC_YYB", "msg =" + pay_message);
                                                // For example, code 2 with msg "m" gives PAY_FAIL
                                                // {"result":"2","msg":"m"}, and code 0 gives
                                                // PAY_SUCCESS with result "0".
                                                if (success_code != 0) {
                                                    CabbageLog.error("获取服务端数据失败 ：" + pay_message);

                                                    extra_data.clear();

                                                    extra_data.put("result", String.valueOf(success_code));//0为成功，其他为失败；
                                                    extra_data.put("msg", pay_message);

                                                    sdkCallbackToCP.onResult("PAY_FAIL", new JSONObject(extra_data));//extra_data format({json object})
                                                } else if (success_code == 0) {
                                                    extra_data.clear();

                                                    extra_data.put("result", "0");//0为成功，其他为失败；
                                                    extra_data.put("msg", pay_message);

                                                    isLoginSuccess = true;
                                                    sdkCallbackToCP.onResult("PAY_SUCCESS", new JSONObject(extra_data));//extra_data format({json object})
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        break;
                                    // When the check request fails, nothing is sent to the game
                                    // for this payment.
                                    case " HTTP_REQUEST_FAIL":
                                        break;
                                }
                            }
                        });
                    } else {
                        extra_data.clear();

                        extra_data.put("result", "0");//0为成功，其他为失败；
                        extra_data.put("msg", bundle.getString("transNo"));

                        sdkCallbackToCP.onResult("PAY_SUCCESS", new JSONObject(extra_data));//extra_data format({json object})

                    }
                    break;
                // result comes from the channel bundle, and msg carries the channel's transNo
                // rather than a text message.
                case "PAY_FAIL":
                    CabbageLog.debug("JEDI_XCC", "PAY_FAIL =" + bundle.getString("transNo"));
                    extra_data.clear();

                    extra_data.put("result", bundle.getString("result"));//0为成功，其他为失败；
                    extra_data.put("msg", bundle.getString("transNo"));

                    sdkCallbackToCP.onResult("PAY_FAIL", new JSONObject(extra_data));//extra_data format({json object})
                    break;
                // Clears the login flag before passing the logout on. The switch-account success
                // below clears it the same way.
                case "LOGOUT_SUCCESS":
                    isLoginSuccess = false;
                    CabbageLog.debug("JEDI_XCC", "LOGOUT_SUCCESS ");
                    sdkCallbackToCP.onResult("LOGOUT_SUCCESS", null);
                    break;
                case "LOGOUT_FAIL":
                    CabbageLog.debug("JEDI_XCC", "LOGOUT_FAIL ");
                    sdkCallbackToCP.onResult("LOGOUT_FAIL", null);
                    break;
                case "SWITCH_ACCOUNT_SUCCESS":
                    isLoginSuccess = false;
                    CabbageLog.debug("JEDI_XCC", "SWITCH_ACCOUNT_SUCCESS");
                    sdkCallbackToCP.onResult("SWITCH_ACCOUNT_SUCCESS", null);
                    break;
                case "SWITCH_ACCOUNT_FAIL":
                    CabbageLog.debug("JEDI_XCC", "SWITCH_ACCOUNT_FAIL");
                    sdkCallbackToCP.onResult("SWITCH_ACCOUNT_FAIL", null);
                    break;
                // exit_existed is passed through as the channel's string. A missing key is stored
                // as a null value in the map.
                case "EXIT_SUCCESS":
                    CabbageLog.debug("JEDI_XCC", "EXIT_SUCCESS");
                    Map<String, String> exitMap = new HashMap<>();
                    exitMap.put("exit_existed", bundle.getString("exit_existed"));
                    Log.d("XCC", "exitMap = " + bundle.getString("exit_existed"));
                    sdkCallbackToCP.onResult("EXIT_SUCCESS", new JSONObject(exitMap));
                    break;
                case "EXIT_FAIL":
                    CabbageLog.debug("JEDI_XCC", "EXIT_FAIL");
                    sdkCallbackToCP.onResult("EXIT_FAIL", null);
                    break;
                // Init results from the channel are consumed here and never reach the game.
                case "INIT_SUCCESS":
                    break;
                case "INIT_FAIL":
                    break;
                case "START_CAPTURER":
                    sdkCallbackToCP.onResult("START_CAPTURER", null);
                    break;
                // The ID number and name from the channel are passed to the game unchanged under
                // the same keys.
                case "VERIFY_RESULT":
                    Map<String, String> verify_map = new HashMap<>();
                    String idCard_number = bundle.getString("idCard_number");
                    String idCard_name = bundle.getString("idCard_name");
                    verify_map.put("idCard_number", idCard_number);
                    verify_map.put("idCard_name", idCard_name);
                    sdkCallbackToCP.onResult("VERIFY_RESULT", new JSONObject(verify_map));
                    break;
            }
        }
    };

    public void isShowLog(boolean state) {
        // A process-wide switch that every user of CabbageConf reads, not just this instance.
        CabbageConf.showLog = state;
    }


    /**
     * Builds the dialog on mContext, which must be an activity context that is still showing. show
     * returns at once, so callers go on while the dialog is open, and its only button just
     * dismisses it.
     */
    public void showDebugUI(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void saveHW() {
        SharedPreferences status = mContext.getSharedPreferences("HW",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = status.edit();
        // commit writes the flag synchronously, and its boolean result is ignored.
        editor.putString("hw_adv", "1").commit();
    }

    private String getHW() {
        SharedPreferences status = mContext.getSharedPreferences("HW",
                Activity.MODE_PRIVATE);
        // Returns "nullData" when saveHW has never stored the flag, otherwise the stored "1".
        return status.getString("hw_adv", "nullData");
    }

}
