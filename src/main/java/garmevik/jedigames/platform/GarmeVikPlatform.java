/*
 * Connects a host game to the SDK as one shared instance. init stores the activity, loads the
 * channel package id and fetches announcements. It sets up the floating-ball click and reports
 * first activation. Login runs doLogin or doGuestLogin, then loginCallback (builds mUserInfo),
 * then doCpLoginCallback (marks logged in), then callback2CP and callbackData2CP, which sets up
 * the float view and ends in the game's login callback on the UI thread. doPay needs isLogined and
 * posts an order request. The lifecycle hooks act only once mUserInfo holds a usable float URL.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user state such as mUserInfo lives on the instance from getInstance. The activity and the
 * init and login flags are static, so other SDK classes read them without the instance.
 */
public class GarmeVikPlatform {


    /**
     * Overwritten on every init call; all UI posts in this class and
     * GarmeVikPlatformHelper.showToast go through it.
     */
    public static Activity sActivity;
    /**
     * Created by the first getInstance call and reused for the rest of the process.
     */
    private static GarmeVikPlatform sInstance;
    /**
     * Taken from the local-user read in the first init and set to true by loginCallback.
     */
    boolean mHaveAccount;
    /**
     * Null until loginCallback and reset by doLogout; submitRoleInfo, verify and callbackData2CP
     * dereference it, so they need a completed login.
     */
    GarmeVikUserInfo mUserInfo;
    /**
     * Holds the last order built from a doPay response with code 0.
     */
    GarmeVikOrderInfo mOrderInfo;
    /**
     * Replaced by each doLogin or doGuestLogin call; callbackData2CP invokes it and doLogout does
     * not clear it.
     */
    private GarmeVikCallback mLoginCallback;
    /**
     * Replaced by each doPay call and invoked by doCpPayCallback.
     */
    private GarmeVikPayCallback mPayCallback;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the "is_activation" preference read in firstUpPost, either "0" or "1" once seeded.
     */
    private String isActivation; //激活
    private static boolean isPrefetchNumber;
    /**
     * Built on first use by the float-ball click or by float_show_now, then reused; doLogout drops
     * it so the next login builds a new one.
     */
    private GarmeVikShowCenter showCenter;
    private GarmeVikNotice garmeVikNotice;
    public boolean isShowFullWebView;

    //此字段控制浮窗显示逻辑，初始化时设置为true
    boolean isFloatViewVisible;

    /**
     * Guards the one-time setup in init; nothing here resets it, so later init calls only refresh
     * the activity, package id and device ids.
     */
    static boolean isInited;
    /**
     * Set by doCpLoginCallback and cleared by doLogout; it gates the float-ball click and doPay.
     */
    static boolean isLogined;

    /**
     * Reloaded from the resource on every getProperty call.
     */
    private Properties props;

    public static GarmeVikPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new GarmeVikPlatform();
        }
        return sInstance;
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void init(Activity activity) {

        // A missing resource or key gives null, which falls back to "9999"; an IOException while
        // reading leaves "" and that is used as is.
        String package_id = getProperty("package_id");
        GarmeVikSDKBean.packageId = package_id == null ? "9999" : package_id;

        // Assigned before the isInited check, so calling init again with a new activity moves all
        // later toasts and screens to it.
        sActivity = activity;
        if (!isInited) {
            isFloatViewVisible = true;
            isLogined = false;
            // Read before any network call, so mHaveAccount reflects only the locally stored user.
            mHaveAccount = GarmeVikLocalUser.readLocalUser(activity);
            // 上报激活
            GarmeVikPlatformAnalyse.deviceActivate();
            GarmeVikDataHelper.getsInstance().init(activity, GarmeVikSDKBean.productId, GarmeVikSDKBean.productKey);
            isInited = true;

            // A click while logged out only shows a toast. Otherwise it opens the existing or a
            // new center and hides the ball so the two don't overlap.
            GarmeVikFloatView.getInstance(sActivity).setListener(new GarmeVikFloatView.FloatingLayerListener() {
                @Override
                public void onClick() {
                    if (!isLogined) {
                        GarmeVikPlatformHelper.showToast(sActivity, "请先登录!");
                        return;
                    }
                    if (showCenter != null) {
                        showCenter.showCenter();
                    } else {
                        showCenter = new GarmeVikShowCenter(sActivity);
                        showCenter.showCenter();
                    }
                    GarmeVikFloatView.getInstance(sActivity).hide();
                }

                @Override
                public void onShow() {

                }

                @Override
                public void onClose() {

                }
            });
            // 获取公告
            getAnnouncement();

        }

        // Refreshed on every init call, not only the first.
        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();
        // The first non-null, non-empty value in the order IMEI 1, IMEI 2, MEID is kept as both
        // imei and device_num.
        GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei1(sActivity);
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei2(sActivity);
        }
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getMeid(sActivity);
        }
        GarmeVikSDKBean.device_num = GarmeVikSDKBean.imei;

        Log.d("garmevik", "uuid =" + GarmeVikSDKBean.uuid);
        Log.d("garmevik", "imei =" + GarmeVikSDKBean.imei);
        // When the device ids become available, the activation report is attempted right away.
        GarmeVikMiitHelper appIdsHelper = new GarmeVikMiitHelper(new GarmeVikMiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String ids) {
                Log.d("garmevik", "ids =" + ids);
                firstUpPost();
            }
        });
        appIdsHelper.getDeviceIds(sActivity);
        // The Handler binds to the calling thread's looper. firstUpPost runs again after 60000 ms
        // but only posts while the stored flag is still "0".
        new Handler().postDelayed(new Runnable() {//1分钟后再调用一次激活接口
            @Override
            public void run() {
                firstUpPost();
            }
        }, 60000);
    }

    /**
     * 获取META-INF/channel.properties中的配置项
     *
     * @param key
     * @return
     */
    protected String getProperty(String key) {
        // Kept as "" when loading throws, whereas a missing resource returns null below.
        String value = "";
        if (getClass().getResource("/META-INF/channel.properties") != null) {
            try {
                props = new Properties();
                try (InputStream in = getClass().getResourceAsStream("/META-INF/channel.properties")) {
                    props.load(in);
                }
                value = props.getProperty(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return value;
    }

    /**
     * 是否开启debug模式
     *
     * @param bool true调试模式
     */
    public static void setDebug(boolean bool) {
        GarmeVikPlatformLogger.setDebug(bool);
    }

    /**
     * 登录
     *
     * @param callback
     */
    public void doLogin(GarmeVikCallback callback) {
        GarmeVikPlatformLogger.doLogger("doLogin");
        if (sActivity == null) {
            GarmeVikPlatformHelper.showToast(sActivity, "初始化未完成");
            return;
        }
        // Stored before any UI opens: on the UI thread the login screen is built at once, and its
        // auto-login can finish before this method returns. It is invoked from callbackData2CP.
        this.mLoginCallback = callback;
        // 根据时间戳判断是否需要弹出公告
        Log.i("GQ","name = "+sActivity.getClass().getSimpleName());
        // When the announcement screen opens (passing true, false), the login screen is not shown
        // from here.
        if (shouldSowAnnouncement(true, false)) {
            Log.i("XCC","shouldSowAnnouncement");
        } else {
            GarmeVikShowUi.showLoginUI(sActivity);
        }

    }

    /**
     * 是否显示公告
     *
     * @param callback 是否是登录返回
     * @return
     */
    private boolean shouldSowAnnouncement(boolean callback, boolean loginCallback) {

        // The announcement can show only if getTimesnight is greater than the stored "night_time";
        // with nothing stored the default is 0, so any positive value passes.
        long timesnight = GarmeVikUtil.getTimesnight();
        long click24pointTime = (Long) GarmeVikUtil.getParam(sActivity, "night_time",
                (long) 0);
        GarmeVikPlatformLogger.doLogger("click24pointTime =" + click24pointTime);


        //点击了24点以后关闭 第二天凌晨后仍需要展示
        GarmeVikPlatformLogger.doLogger("showBeforeLogin =" + GarmeVikSDKBean.showBeforeLogin);
        // All three must hold: the list is non-empty, no announcement has been shown yet in this
        // process, and the server flag is_notice_on equals 1.
        if (GarmeVikSDKBean.announcements != null && GarmeVikSDKBean.announcements.length > 0 && GarmeVikSDKBean.hasShowAnnouncement == false) {
            if (timesnight > click24pointTime && GarmeVikSDKBean.showBeforeLogin == 1) {
                // Set before the UI opens, so the second check from callback2CP after login does
                // not show it again.
                GarmeVikSDKBean.hasShowAnnouncement = true;
                GarmeVikShowUi.showAnnouncementUI(sActivity, callback, loginCallback);
                return true;
            }

        }
        return false;
    }

    /**
     * 支付
     *
     * @param info
     * @param callback
     */
    public void doPay(HuChipayInfo info, final GarmeVikPayCallback callback) {
        if (sActivity == null) {
            GarmeVikPlatformHelper.showToast(sActivity, "初始化未完成");
            return;
        }

        // Reads this class's static flag, which only doCpLoginCallback sets; loginCallback setting
        // GarmeVikSDKBean.isLogined is not enough.
        if (isLogined == false) {
            GarmeVikPlatformHelper.showToast(sActivity, "请先登录");
            return;
        }
        this.mPayCallback = callback;
        GarmeVikRequestCallback request = new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(String string) throws JSONException {
                GarmeVikPlatformLogger.doLogger(string);
                // A missing code or msg field throws JSONException out of onSuccess before any
                // branch runs.
                JSONObject jsonObject = new JSONObject(string);
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("msg");
                GarmeVikPlatformLogger.doLogger("创建订单响应的code ：" + code);
                if (code == 0) {
                    // The data field is read as a string and parsed again into an object.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    mOrderInfo = new GarmeVikOrderInfo(data);
                    // Only when can_switch is 1 does switch_pay_url open in GarmeVikWebView.
                    // Otherwise the order is just stored in mOrderInfo.
                    if (data.getInt("can_switch") == 1) {
                        String url = data.getString("switch_pay_url");
                        Intent intent = new Intent(sActivity, GarmeVikWebView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        sActivity.startActivity(intent);
                    }

                } else {
                    Toast.makeText(sActivity, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String error) {
                GarmeVikPlatformHelper.showToast(sActivity, "创建订单失败 ：" + error);
            }
        };
        // The order body is built from info by GarmeVikHttpParams.createOrder; the result arrives
        // in the callback above.
        GarmeVikHttpRequest.doPost(sActivity, GarmeVikPlatformConst.URL_CREATE_ORDER, GarmeVikHttpParams.createOrder(info), request);
    }

    /**
     * Does nothing if no doPay has stored a callback; otherwise the code and info are delivered on
     * the UI thread.
     */
    void doCpPayCallback(final int code, final String info) {
        if (mPayCallback != null) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPayCallback.callback(code, info);
                }
            });
        }
    }

    /**
     * Clears session flags and the float ball but keeps mLoginCallback, mHaveAccount and the
     * locally stored account.
     */
    public void doLogout() {
        // 清理数据
        isLogined = false;
        mUserInfo = null;
        showCenter = null;
        GarmeVikSDKBean.isHideFloatThisTime = false;//用户如果登出  恢复默认值
        GarmeVikSDKBean.isLogined = false;
        GarmeVikSDKBean.isFirstLogin = false;
        GarmeVikFloatView.getInstance(sActivity).close(); // 移除浮窗

    }

    public void submitRoleInfo(GarmeVikRoleInfo info) {
        // Needs mUserInfo, so it must follow a completed login; the level and VIP values are
        // converted to an Integer and a String before submission.
        GarmeVikDataHelper.getsInstance().submitRoleInfo(mUserInfo.getUserId(), info.cpServerId, info.cpUid, Integer.valueOf(info.cpUserLevel), String.valueOf(info.cpVip), info.cpUserName);
    }

    /**
     * Reached after loginCallback has built mUserInfo. The login flag is set before the notice or
     * the announcement, so a pay or float-ball click during those screens is already allowed.
     */
    void doCpLoginCallback() {
        isLogined = true;
        // The account and password fields are emptied here once login succeeds.
        GarmeVikSDKBean.changeAccount = "";
        GarmeVikSDKBean.changePassword = "";

        Log.d("garmevik", "登录成功");
        Log.d("XCC", "notice=" + mUserInfo.getFloatUrl());
        //首次登录弹窗
        if (!TextUtils.isEmpty(mUserInfo.getNoticeUrl()))//如果noticeUrl不为空  则弹窗
        {
            // In this branch this method does not call callback2CP, so the game's login callback
            // is not reached from here.
            Message message = new Message();
            message.what = 1;
            handler.sendMessageDelayed(message, 500);//延迟500毫秒后再弹出

        } else {
            callback2CP();
        }

    }


    /**
     * Bound to the thread that constructs the singleton. Message what 1 opens GarmeVikNotice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is only passed to the base handler.
            if (msg.what == 1) {
                Log.d("XCC", "handler");
                Intent intent = new Intent(sActivity, GarmeVikNotice.class);
                sActivity.startActivity(intent);
            }
        }
    };

    /**
     * Second announcement check, this time marked as a login return (false, true). If it opens,
     * callbackData2CP is not called here.
     */
    void callback2CP() {
        if (shouldSowAnnouncement(false, true)) {

        } else {
            callbackData2CP();
        }
    }

    void callbackData2CP() {
        // Both an empty value and the literal string "null" count as no float URL, which closes
        // the ball instead of showing it.
        if (!TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !mUserInfo.getFloatUrl().equals("null")) {
            // 显示浮窗
            Log.d("XCC", "display");

            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GarmeVikFloatView.getInstance(sActivity).show(sActivity);
                    GarmeVikFloatView.getInstance(sActivity).sendMsgToHidePop();

                }
            });
        } else {
            Log.d("XCC", "hide");
            // 清理浮窗
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GarmeVikFloatView.getInstance(sActivity).close(); // 移除浮窗
                }
            });
        }
        // Posted after the show or close above, so on the UI thread the hide runs after the ball
        // was shown.
        if (mUserInfo.getFloatShowNow() == 1) {// 1的时候主动打开 0 不操作
            // 显示悬浮窗口
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showCenter != null) {
                        showCenter.showCenter();
                    } else {
                        showCenter = new GarmeVikShowCenter(sActivity);
                        showCenter.showCenter();
                    }
                    // 隐藏浮动球显示
                    GarmeVikFloatView.getInstance(sActivity).hide();
                }
            });

        }


        if (mLoginCallback != null) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The code is always 0 here; failed logins never reach this callback.
                    mLoginCallback.callback(
                            0,                                      //code 登录回调
                            mUserInfo.getUserId(),                  //openid
                            mUserInfo.getUserToken(),               //token
                            mUserInfo.getUserNickName(),            //用户名
                            mUserInfo.getHeadurl(),                 //头像url
                            mUserInfo.getTime(),                    //时间戳
                            mUserInfo.getSign(),                    //签名
                            mUserInfo.getIsIdcard(),                //是否实名认证
                            mUserInfo.getIsReg()                   //是否注册
                    );
                }
            });

        }
    }

    /**
     * Builds mUserInfo from the server's data object and must run before doCpLoginCallback. It
     * sets only GarmeVikSDKBean.isLogined; this class's isLogined is set in doCpLoginCallback.
     */
    void loginCallback(JSONObject jsonObject) {
        // Only the bean flag is set here, so doPay still refuses until doCpLoginCallback runs.
        GarmeVikSDKBean.isLogined = true;
        mHaveAccount = true;
        mUserInfo = new GarmeVikUserInfo(jsonObject);
        // The user id is passed to the data helper as soon as the login data is parsed.
        GarmeVikDataHelper.getsInstance().PlatformLoginSuccess(mUserInfo.getUserId());

    }

    /**
     * Uses display rather than show, re-showing a ball that callbackData2CP already created.
     */
    public void onResume() {
        if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !mUserInfo.getFloatUrl().equals("null")) {
            // 显示浮窗
            GarmeVikFloatView.getInstance(sActivity).display();
            GarmeVikFloatView.getInstance(sActivity).sendMsgToHidePop();
        }
    }

    public void onPause() {
        if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !mUserInfo.getFloatUrl().equals("null")) {
            // 隐藏浮窗
            GarmeVikFloatView.getInstance(sActivity).hide();
        }
    }

    /**
     * Without a usable float URL the ball was already closed in callbackData2CP, so nothing is
     * done.
     */
    public void onDestory() {
        if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getFloatUrl()) && !mUserInfo.getFloatUrl().equals("null")) {
            // 移除浮窗
            GarmeVikFloatView.getInstance(sActivity).close();
        }
    }

    public void verify(Activity activity, GarmeVikCerficationCallback callback) {
        // Needs mUserInfo. The local lookup uses sActivity while the verify screen opens on the
        // given activity.
        GarmeVikLocalUser.searchLocalUserInfo(sActivity, mUserInfo.getUserAccount());
        GarmeVikShowUi.showVerifyUI(activity, callback);
    }


    /**
     * Can run twice after init, from the device-id callback and from the 60-second timer; each run
     * while the flag is "0" posts a new report.
     */
    public void firstUpPost() {
        //首次激活调用/first_up
        Log.d("garmevik", "onResume");
        // Activation is stored in prefs "GarmeVik_SDK_ACTIVATION" under "is_activation": "0" means
        // pending and "1" means done. A first read gives "nullData", which is seeded as "0".
        sharedPreferences = sActivity.getSharedPreferences("GarmeVik_SDK_ACTIVATION", sActivity.MODE_PRIVATE);//用到了常量MODE_PRIVATE，其值为0，常量值0代表文件操作模式为私有模式，
        isActivation = sharedPreferences.getString("is_activation", "nullData");
        if (isActivation == "nullData") {
            sharedPreferences.edit().putString("is_activation", "0").commit();//if语句证明这些数据还未被存储，那么对isActivation进行赋值
            isActivation = sharedPreferences.getString("is_activation", "nullData");
        }
        // After seeding, the stored value is "0" or "1"; "0" triggers the network report.
        if (isActivation.equals("0")) {//如果还没激活  则上报激活
            GarmeVikHttpRequest.doPost(sActivity, "https://sdk-server.gamesdk.example/api/user/first_up", GarmeVikHttpParams.firstUp(), new GarmeVikRequestCallback() {
                @Override
                public void onSuccess(String string) throws JSONException {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Only a code 0 reply stores "1"; an error or another code leaves "0", so
                        // the next call retries.
                        sharedPreferences.edit().putString("is_activation", "1").commit();
                        GarmeVikSDKBean.isActivation = "1";
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
        } else {//否则就是已经在本地保存以进行了激活
            // Mirrors the stored state into the bean without any network call.
            GarmeVikSDKBean.isActivation = "1";
        }

    }

    //游客注册
    public void doGuestLogin(GarmeVikCallback callback) {
        // Uses the same IMEI, IMEI 2, MEID fallback chain as init before registering.
        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();
        GarmeVikSDKBean.uuid = GarmeVikUtil.getUniquePsuedoID();
        GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei1(sActivity);
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getImei2(sActivity);
        }
        if (GarmeVikSDKBean.imei == null || GarmeVikSDKBean.imei.isEmpty()) {
            GarmeVikSDKBean.imei = GarmeVikGetImeiUtil.getMeid(sActivity);
        }
        GarmeVikSDKBean.device_num = GarmeVikSDKBean.imei;
        // Only an empty uuid blocks guest login; an empty imei still goes through.
        if (GarmeVikSDKBean.uuid == null || GarmeVikSDKBean.uuid.isEmpty()) {
            GarmeVikPlatformHelper.showToast(sActivity, "无读取手机信息权限，无法进行游客登录，请打开此权限后重试!");
            return;
        }
        // Stored before the request so callbackData2CP can reach it once the reply arrives.
        this.mLoginCallback = callback;
        GarmeVikRequestCallback request = new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(final String string) {
                try {
                    GarmeVikPlatformLogger.doLogger(string);
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    GarmeVikPlatformLogger.doLogger("游客登录获取到的code =" + code);
                    if (code == 0) {
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        // Order matters: mUserInfo is built first, then the account is saved
                        // locally, then doCpLoginCallback reads mUserInfo.
                        GarmeVikPlatform.getInstance().loginCallback(data);
                        // Empty idcard_num or idcard_name is stored as "0"; any missing field
                        // throws and skips doCpLoginCallback, although mUserInfo is already set.
                        GarmeVikLocalUser.writeLocalUser(sActivity, data.getString("account"), data.getString("password"), GarmeVikUtil.getStringDate(), data.getString("phone"),
                                TextUtils.isEmpty(data.getString("idcard_num")) ? "0" : data.getString("idcard_num"), TextUtils.isEmpty(data.getString("idcard_name")) ? "0" : data.getString("idcard_name"), data.getString("token"));
                        GarmeVikPlatform.getInstance().doCpLoginCallback();
                    } else {
                        String msg = jsonObject.getString("msg");
                        GarmeVikPlatformHelper.showToast(sActivity, msg);
                    }

                } catch (JSONException e) {
                    // Parse failures are only printed; the caller gets no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                GarmeVikPlatformLogger.doLogger(s);
            }
        };
        GarmeVikHttpRequest.doPost(sActivity, GarmeVikPlatformConst.URL_GUEST_REGISTER, GarmeVikHttpParams.guestRegister(), request);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is forwarded, and showCenter must already exist.
        if (requestCode == 88888) {
            showCenter.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void getAnnouncement() {
        GarmeVikRequestCallback request = new GarmeVikRequestCallback() {
            @Override
            public void onSuccess(final String jsonString) throws JSONException {
                try {
                    GarmeVikPlatformLogger.doLogger(jsonString);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("code");
                    GarmeVikPlatformLogger.doLogger("公告请求结果 =" + code);
                    if (code == 0) {
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        JSONArray array = data.getJSONArray("notice_list");
                        // Defaults to 0, so a response without is_notice_on never shows the
                        // announcement in shouldSowAnnouncement.
                        GarmeVikSDKBean.showBeforeLogin = data.optInt("is_notice_on", 0);
                        GarmeVikSDKBean.kefuQQ = data.optString("kefu_qq", "");
                        GarmeVikPlatformLogger.doLogger("公告内容=" + array.toString());
                        // Both arrays are replaced and sized from notice_list; an empty list gives
                        // zero-length arrays, which shouldSowAnnouncement treats as nothing to
                        // show.
                        GarmeVikSDKBean.announcements = new String[array.length()];
                        GarmeVikSDKBean.titles = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            // Each entry needs msg and title. A missing one throws into the catch
                            // below and leaves the remaining slots null.
                            GarmeVikSDKBean.announcements[i] = array.getJSONObject(i).get("msg").toString();
                            GarmeVikSDKBean.titles[i] = array.getJSONObject(i).get("title").toString();
                            GarmeVikPlatformLogger.doLogger("announcements =" + GarmeVikSDKBean.announcements[i]);
                            GarmeVikPlatformLogger.doLogger("titles =" + GarmeVikSDKBean.titles[i]);
                        }
                    }

                } catch (Exception e) {
                    GarmeVikPlatformLogger.doLogger("Error=" + e.toString());
                }

            }

            @Override
            public void onError(String error) {
            }
        };
        GarmeVikHttpRequest.doPost(sActivity, GarmeVikPlatformConst.URL_ANNOUNCEMENT, GarmeVikHttpParams.getAnnouncement(), request);
    }
}
