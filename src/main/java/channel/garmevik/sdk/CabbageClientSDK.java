/*
 * Bridges a game's Cabbage SDK calls onto GarmeVikPlatform for one channel. init must run first,
 * on the main thread and with an Activity, because it sets up the platform, the exit dialog and
 * the isOpen flag read from a bundled properties file. Login, pay, verify and exit each hand a
 * callback to GarmeVikPlatform, and those callbacks repackage results into Bundles sent through
 * onCabbageCallBack. A successful login stores the user id in a static field that doPay later
 * copies into the order. New-account logins and successful purchases go to GameReportHelper, and
 * when isOpen is set, purchases, role creation and app resumes are also reported through
 * GDTAction.
 */
package channel.garmevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.GameReportHelper;
import com.jedi.cabbagesdk.base.CabbageBaseSDK;
import com.jedi.cabbagesdk.base.CabbageExit;
import com.jedi.cabbagesdk.base.CabbageSDKListener;
import com.qq.gdt.action.GDTAction;

import garmevik.jedigames.platform.GarmeVikCallback;
import garmevik.jedigames.platform.GarmeVikCerficationCallback;
import garmevik.jedigames.platform.GarmeVikPayCallback;
import garmevik.jedigames.platform.GarmeVikPlatform;
import garmevik.jedigames.platform.HuChipayInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that forwards the game's SDK calls to GarmeVikPlatform and turns each platform result into
 * an onCabbageCallBack action such as LOGIN_SUCCESS or PAY_FAIL.
 */
public class CabbageClientSDK extends CabbageBaseSDK {
    /**
     * Single shared instance. It is volatile so the double-checked creation in getInstance
     * publishes a fully built object to other threads.
     */
    private static volatile CabbageClientSDK sInst;
    /**
     * Static, so it is shared across instances. It stays null until a login or guest login
     * succeeds, and doLogout does not clear it.
     */
    private static String userid;
    private Context mContext;
    /**
     * Built in init. It stays null if init returned early, and then doExitApp shows nothing.
     */
    private CabbageExit exitDialog;
    /**
     * Gates every GDTAction report. It is set true only in init, when the properties file supplies
     * both keys.
     */
    private boolean  isOpen  = false;

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static CabbageClientSDK getInstance() {
        if (sInst == null) {
            synchronized (CabbageClientSDK.class) {
                if (sInst == null) {
                    sInst = new CabbageClientSDK();
                }
            }
        }

        return sInst;
    }

    @Override
    public void init(Context context) {
        // A call off the main thread returns before anything is set, so mContext, exitDialog and
        // isOpen keep their defaults.
        boolean isMain = Looper.getMainLooper() == Looper.myLooper();
        if (!isMain) {
            return;
        }
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        GarmeVikPlatform.getInstance().init((Activity) mContext);

        GarmeVikPlatform.setDebug(true);


        // The resource is looked up on the classpath. When it is absent the load is skipped and
        // isOpen stays false.
        if (this.getClass().getResource("/META-INF/garmevik.properties") != null) {
            try {
                Properties props = new Properties();
                // try-with-resources closes the stream even if load fails. An IOException is only
                // printed and leaves isOpen false.
                try (InputStream in = getClass().getResourceAsStream("/META-INF/garmevik.properties")) {
                    props.load(in);
                }
                String actionSetId = props.getProperty("ACTION_SET_ID");
                String appSecretKey = props.getProperty("APP_SECRET_KEY");


                // Both values must be non-empty and must not be the literal text "null"; for
                // example, ACTION_SET_ID=null leaves isOpen false whatever the other key holds.
                if (!TextUtils.isEmpty(actionSetId) && !TextUtils.isEmpty(appSecretKey)) {
                    if (!actionSetId.equals("null") && !appSecretKey.equals("null")) {
                        isOpen = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
            Log.d("XCC", "isOpen =" + isOpen);
        }


        // The dialog's listener forwards only EXIT_SUCCESS, with exit_existed set to "0". Any
        // other action it reports is dropped.
        exitDialog = new CabbageExit(context, new CabbageSDKListener() {
            @Override
            public void onCallBack(String ACTION, Bundle bundle) {
                if ("EXIT_SUCCESS".equals(ACTION)) {
                    Bundle callBack = new Bundle();
                    callBack.putString("exit_existed", "0");
                    onCabbageCallBack("EXIT_SUCCESS", callBack);
                }
            }

        });
    }

    @Override
    public void doLogin() {
        // Login from a background thread is ignored after a log line. No LOGIN_FAIL is sent, so
        // the caller gets no callback at all.
        boolean isMain = Looper.getMainLooper() == Looper.myLooper();
        if (!isMain) {
            Log.d("ISMAIN", "请在主线程调用登录接口");
            return;
        }
        GarmeVikPlatform.getInstance().doLogin(new GarmeVikCallback() {
            @Override
            public void callback(int code, String uid, String token, String nickname, String avatar, String time, String extra, String extra2,int isNew) {
                Bundle bundle = new Bundle();
                Log.d("XCC", "luobo_code :" + code);

                if (code == 0) {
                    // Only a successful login replaces the user id that doPay later sends.
                    userid = uid;
                    // An isNew of 1 marks a first-time account, which is reported to
                    // GameReportHelper as a mobile registration before LOGIN_SUCCESS is sent.
                    if(isNew ==1){
                        Log.d("XCC", "tt_setRegister");
                        GameReportHelper.onEventRegister("mobile",true);
                    }
                    Log.d("XCC", "garmevik_Login_Success_token received");
                    Log.d("XCC", "garmevik_Login_Success_uid" + ":" + uid);
                    // The game receives the platform fields under its own key names: uid becomes
                    // openid, avatar becomes headurl and extra becomes extend_1. extra2 and isNew
                    // are not passed on.
                    bundle.putString("access_token", token);
                    bundle.putString("openid", uid);
                    bundle.putString("nickname", nickname);
                    bundle.putString("headurl", avatar);
                    bundle.putString("time", time);
                    bundle.putString("extend_1", extra);
                    onCabbageCallBack("LOGIN_SUCCESS", bundle);
                } else {
                    // Every non-zero code, whatever its value, becomes the same LOGIN_FAIL with
                    // result -1.
                    bundle.putString("result", "-1");
                    bundle.putString("error_tips", "登录失败");
                    onCabbageCallBack("LOGIN_FAIL", bundle);
                }
            }
        });
    }

    /**
     * Result handling matches doLogin, but this uses the platform's guest login and has no
     * main-thread check.
     */
    public void doGuestLogin(){
        GarmeVikPlatform.getInstance().doGuestLogin(new GarmeVikCallback() {
            @Override
            public void callback(int code, String uid, String token, String nickname, String avatar, String time, String extra, String extra2,int isNew) {
                Bundle bundle = new Bundle();
                Log.d("XCC", "luobo_code :" + code);

                if (code == 0) {
                    userid = uid;
                    if(isNew ==1){
                        Log.d("XCC", "tt_setPurchase");
                        GameReportHelper.onEventRegister("mobile",true);
                    }
                    Log.d("XCC", "garmevik_Login_Success_token received");
                    Log.d("XCC", "garmevik_Login_Success_uid" + ":" + uid);
                    bundle.putString("access_token", token);
                    bundle.putString("openid", uid);
                    bundle.putString("nickname", nickname);
                    bundle.putString("headurl", avatar);
                    bundle.putString("time", time);
                    bundle.putString("extend_1", extra);
                    onCabbageCallBack("LOGIN_SUCCESS", bundle);
                } else {
                    bundle.putString("result", "-1");
                    bundle.putString("error_tips", "登录失败");
                    onCabbageCallBack("LOGIN_FAIL", bundle);
                }
            }
        });
    }

    @Override
    public void doLogout() {
        GarmeVikPlatform.getInstance().doLogout();
        // LOGOUT_SUCCESS is sent with a null bundle right after the platform call returns, without
        // waiting for any platform result.
        onCabbageCallBack("LOGOUT_SUCCESS", null);
    }

    @Override
    public void doPay(Bundle bundle) {
        boolean isMain = Looper.getMainLooper() == Looper.myLooper();

        // Off the main thread the payment is dropped after a log line, and no PAY_FAIL is sent.
        if (!isMain) {
            Log.d("ISMAIN", "请在主线程调用充值接口");
            return;
        } else {
            Log.d("ISMAIN_doPay", isMain + "");
            // Builds a readable dump of every key and value in the request for the debug log.
            String result = "Bundle{";
            for (String key : bundle.keySet()) {
                result += " " + key + " => " + bundle.get(key) + ";";
            }
            result += " }Bundle";
            Log.d("XCC", "pay = " + result);
            // The bundle must hold a numeric "amount" and non-null goods_name, server_name and
            // role_name, or this block throws before the platform is called. The callback reports
            // this payment's own amount, kept in a local.
            final double amount = Double.valueOf(bundle.getString("amount"));
            HuChipayInfo payinfo = new HuChipayInfo();
            payinfo.user_id = userid;//用户id
            payinfo.goods_id = bundle.getString("goods_id");//商品id
            payinfo.goods_name = bundle.getString("goods_name").toLowerCase();//游戏内道具名称
            // The platform order takes the amount as a float parsed from the same string; for
            // example, "6.00" gives 6.0f.
            payinfo.amount = Float.valueOf(bundle.getString("amount"));
            payinfo.game_trade_no = bundle.getString("jh_trade_no");//游戏订单号
            payinfo.server_id = bundle.getString("server_id");//游戏服务器id
            payinfo.server_name = bundle.getString("server_name").toLowerCase();//游戏服务器名称
            payinfo.role_id = bundle.getString("role_id");//游戏内角色id
            payinfo.role_name = bundle.getString("role_name").toLowerCase();//游戏内角色名称
            // role_level is read with getInt, so it must be stored as an int. A missing key yields
            // 0.
            payinfo.role_level = bundle.getInt("role_level");//游戏内角色等级
            GarmeVikPlatform.getInstance().doPay(payinfo, new GarmeVikPayCallback() {
                @Override
                public void callback(int code, String orderNo) {
                    // The platform order number is added to the caller's own bundle, and that same
                    // bundle is sent back on both success and failure.
                    bundle.putString("transNo", orderNo);
                    if (code == 0) {
                        Log.d("XCC", "tt_setPurchase");
                        // The purchase amount is truncated to whole units: "6.00" reports 6 and
                        // "0.5" reports 0.
                        GameReportHelper.onEventPurchase("default",bundle.getString("goods_name"),bundle.getString("goods_id"),1,"neigou","rmb",true,Double.valueOf(bundle.getString("amount")).intValue());
                        onCabbageCallBack("PAY_SUCCESS", bundle);
                        try{
                            if (isOpen){
                                Log.d("XCC", "充值上报");
                                Log.d("XCC", "充值上报金额 =" + amount*100);
                                JSONObject params = new JSONObject();
                                // GDT receives the amount times 100, so 6.0 becomes 600.0. This
                                // runs only after PAY_SUCCESS has been sent, and any exception
                                // here is printed, so the success callback is unaffected.
                                params.put("value", amount*100);
                                params.put("name", bundle.getString("goods_name"));
                                GDTAction.logAction("PURCHASE", params);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        // Every non-zero code gives PAY_FAIL, with result -1 added to the request
                        // bundle.
                        bundle.putString("result", "-1");
                        onCabbageCallBack("PAY_FAIL", bundle);
                    }
                }
            });
        }
    }

    @Override
    public void doSubmitACHV(Bundle bundle) {
        String result = "Bundle{";
        for (String key : bundle.keySet()) {
            result += " " + key + " => " + bundle.get(key) + ";";
        }
        result += " }Bundle";
        Log.d("XCC", "doSubmitACHV = " + result);

        String event_type = bundle.getString("event_type"); //上报数据的类型
        String roleid = bundle.getString("role_id"); //角色id
        // event_type must be present. Only the value "1" (role creation) triggers a REGISTER
        // report with the role id, and only when isOpen is set; other types are logged and
        // otherwise ignored.
        if (event_type.equals("1")){ //1为角色创建上报，
            if (isOpen){
                JSONObject params = new JSONObject();
                try {
                    Log.d("xcc","logAction");
                    Log.d("xcc","roleId =" + roleid);
                    params.put("roleId", roleid);
                    GDTAction.logAction("REGISTER", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void doExitApp() {
        boolean isMain = Looper.getMainLooper() == Looper.myLooper();
        Log.d("ISMAIN_doExitApp", isMain + "");
        // Nothing happens if init never built the dialog. The EXIT_SUCCESS callback comes later,
        // from the dialog's listener.
        if (exitDialog != null) {
            exitDialog.show();
        }
    }

    @Override
    public String getChannelOrderData() {
        // This channel supplies no order data, so callers always get null.
        return null;
    }

    @Override
    public void onResume() {
        GarmeVikPlatform.getInstance().onResume();
        // Each resume also reports START_APP to GDT when isOpen is set.
        if (isOpen){
            Log.d("XCC", "充值上报");
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    public void onPause() {
        GarmeVikPlatform.getInstance().onPause();
    }

    /**
     * No work is needed for this lifecycle event in this channel.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        GarmeVikPlatform.getInstance().onDestory();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the platform unchanged so its own screens receive them.
        GarmeVikPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void startCpaturer(Bitmap bitmap) {

    }

    @Override
    public Bundle serverPayResult() {
        // No server pay result is kept here, so callers always get null.
        return null;
    }

    @Override
    public void doVerify(Activity activity) {
        GarmeVikPlatform.getInstance().verify(activity, new GarmeVikCerficationCallback() {
            @Override
            public void resutl(String idCard, String userName) {
                Bundle callBack = new Bundle();
                callBack.putString("idCard_number", idCard);
                callBack.putString("idCard_name", userName);
                onCabbageCallBack("VERIFY_RESULT", callBack);
            }
        });
    }

}
