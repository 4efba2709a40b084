/*
 * Builds the signed query strings the SDK sends to its server for activation, login, payment,
 * payment-result and role-event requests. Each builder first calls getExtraParams, which empties
 * one static map and refills it with device and app fields from CabbageSDKAPP. The builder then
 * adds its own fields and a time value, computes an MD5 sign over the whole map with the app key,
 * stores it under "sign" and serializes the map with CabbageMap2String. Because every builder
 * reuses the same map, calls must run one after another, and each call overwrites what the
 * previous one left.
 */
package jedi.cabbagesdk.module.http;

import android.os.Bundle;
import android.util.Log;

import channel.garmevik.sdk.CabbageClientSDK;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.HashMap;
import java.util.Map;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageMD5;
import jedi.cabbagesdk.module.util.CabbageMap2String;
import jedi.cabbagesdk.module.util.CabbageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CabbageClientParams {
    //被请求的参数封装成map<String,Object>的格式
    private static Map<String,Object> httpReqData = new HashMap<>();

    /**
     *公共参数
     */
    public static Map<String,Object> getExtraParams(){
        // Clearing first drops the request-specific keys and sign left by the previous builder, so
        // a login or pay field cannot carry over into a later request.
        if(!httpReqData.isEmpty()){
            httpReqData.clear();
        }
        httpReqData.put("package_name", CabbageSDKAPP.packageName);
        httpReqData.put("sign_md5",CabbageSDKAPP.signMd5);
        httpReqData.put("package_id",CabbageSDKAPP.packageId);
        httpReqData.put("channel",CabbageSDKAPP.thirdChannelID);
        httpReqData.put("game_id",CabbageSDKAPP.gameID);
        httpReqData.put("device_type",CabbageSDKAPP.device_type);
        httpReqData.put("imei",CabbageSDKAPP.imei);
        // device_num carries the same imei value as the imei key.
        httpReqData.put("device_num",CabbageSDKAPP.imei);
        httpReqData.put("device_os",CabbageSDKAPP.device_os);
        httpReqData.put("device_system",CabbageSDKAPP.device_system);
        // The SDK version is a fixed literal here rather than a value read from CabbageSDKAPP.
        httpReqData.put("sdk_version","2.5.6");
        httpReqData.put("device_factory",CabbageSDKAPP.device_factory);
        httpReqData.put("device_screen",CabbageSDKAPP.device_screen);
        //androidID增加到公共参数中
        httpReqData.put("android_id",CabbageSDKAPP.androidID);
        httpReqData.put("net_work",CabbageSDKAPP.net_work);
        //UUID 添加到请求公共参数中
        httpReqData.put("uuid",CabbageSDKAPP.uuid);
        httpReqData.put("mac",CabbageSDKAPP.mac);
        httpReqData.put("oaid",CabbageSDKAPP.oaid);
        httpReqData.put("vaid",CabbageSDKAPP.vaid);
        httpReqData.put("aaid",CabbageSDKAPP.aaid);
        // The caller receives the shared map itself, so its contents change on the next builder
        // call.
        return httpReqData;
    }

    /**
    * @Description:第一次打开游戏
    * @Param: []
    * @return: java.lang.String
    */
    public static String firstActivation(){
        getExtraParams();
        // Activation sends only the common fields plus time, and time must be in the map before
        // signing so that the sign covers it.
        String time = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("time",time);
        // The sign is computed before it is put into the map, so it covers every other key but not
        // itself.
        String sign = CabbageMD5.md5(httpReqData,CabbageSDKAPP.appKey);
        httpReqData.put("sign",sign);
        CabbageLog.debug("JEDI_XCC", "First_requestParams :" + CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);
    }

    /**
     * @Description:登陆
     * @param bundle
     * @return: java.lang.String
     */
    public static String getLoginData(Bundle bundle) {
        getExtraParams();
        // A caller-supplied time is sent and signed as is; only a missing value falls back to the
        // current timestamp.
        String time = "0";
        if(bundle.getString("time") != null){
            time = bundle.getString("time");
        }else {
            time = Long.toString(CabbageUtil.getTimeStamp());
        }

        httpReqData.put("nickname", bundle.getString("nickname"));
        httpReqData.put("headurl", bundle.getString("headurl"));
        //扩展参数，未传入时为空字符串
        httpReqData.put("extend_1", bundle.getString("extend_1", ""));
        httpReqData.put("extend_2", bundle.getString("extend_2", ""));
        httpReqData.put("extend_3", bundle.getString("extend_3", ""));
        httpReqData.put("extend_4", bundle.getString("extend_4", ""));
        //必填字段，未传入时以"0"代替
        String accessKey = bundle.getString("access_token");
        if(accessKey != null) {
            httpReqData.put("access_token", accessKey);
        }else {
            httpReqData.put("access_token","0");
        }
        String openID = bundle.getString("openid");
        if(openID !=null){
            httpReqData.put("openid", openID);
        }else {
            httpReqData.put("openid","0");
        }
        httpReqData.put("time",time);
        httpReqData.put("headurl", bundle.getString("headurl"));
        httpReqData.put("nickname",bundle.getString("nickname"));

        String sign = CabbageMD5.md5(httpReqData,CabbageSDKAPP.appKey);
        httpReqData.put("sign",sign);
        CabbageLog.debug("JEDI_XCC", "Login_requestParams :" + CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);
    }

    public static String getPayData(Bundle bundle) {
        getExtraParams();
        //此字段改由sdk内部获取
        CabbageSDK.getsInst().getmClientSDK();
        // The channel order data comes from the channel SDK singleton, not from the bundle.
        String channelOrderData = CabbageClientSDK.getInstance().getChannelOrderData();
        bundle.getString("jh_token");
        String gooid = bundle.getString("goods_id");
        String channelOpenid = bundle.getString("channel_openid");
        String goodsName = bundle.getString("goods_name");
        String amount = bundle.getString("amount");
        String trade_no = bundle.getString("game_trade_no");
        String server_id = bundle.getString("server_id");
        String server_name = bundle.getString("server_name");
        String role_id = bundle.getString("role_id");
        String role_name = bundle.getString("role_name");
        // getInt returns 0 when role_level is absent, so a missing level is sent and signed as 0.
        int role_level = bundle.getInt("role_level");
        String time = Long.toString(CabbageUtil.getTimeStamp());
        //渠道支付字符串不为空
        if(channelOrderData != null){
            try {
                // Only the inner sdk_info value is forwarded, so {"sdk_info":{"a":1}} becomes
                // {"a":1}. If parsing fails or the key is missing, channelOrderData keeps its raw
                // text and that raw string is sent instead.
                JSONObject object = new JSONObject(channelOrderData);
                channelOrderData = object.get("sdk_info").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpReqData.put("sdk_info",channelOrderData);//选填字段
        }

        //需要的必传字段
        httpReqData.put("goods_id",gooid);
        httpReqData.put("channel_openid",channelOpenid);
        // Lowercasing happens before signing, so the sign matches the lowercased names rather than
        // the caller's original text.
        httpReqData.put("goods_name",goodsName.toLowerCase());//转为小写
        httpReqData.put("amount",amount);
        httpReqData.put("game_trade_no",trade_no);
        httpReqData.put("server_id",server_id);
        httpReqData.put("server_name",server_name.toLowerCase());//转为小写
        httpReqData.put("role_id",role_id);
        httpReqData.put("role_name",role_name.toLowerCase());//转为小写
        httpReqData.put("role_level",role_level);
        httpReqData.put("time",time);

        String sign = CabbageMD5.md5(httpReqData,CabbageSDKAPP.appKey);
        httpReqData.put("sign",sign);
        CabbageLog.debug("JEDI_XCC", "pay_requestParams :" + CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);
    }

    public static String pushEventData(CabbageSDKACHV sdkachv){
        // Every event carries the user, role, server, level, vip and yuanbao fields; the switch
        // below then adds the time fields for its event type.
        getExtraParams();
        String time = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("user_id",sdkachv.getUser_id());//sdk用户id
        httpReqData.put("role_id",sdkachv.getRoleId());//role_id
        httpReqData.put("server_id",sdkachv.getServerID());//server_id
        httpReqData.put("role_level",sdkachv.getLevel());//role_level
        httpReqData.put("vip",sdkachv.getVip());//vip_level
        httpReqData.put("yuanbao",sdkachv.getYuanbao());//yuanbao
        httpReqData.put("time",time);//time
        httpReqData.put("event_type",sdkachv.getDataType());//event_type

        //1-代表注册角色，2-代表登陆，3-代表等级变化，4-代表元宝变化，5-代表退出登陆
        switch (sdkachv.getDataType()){
            case 1:
                //注册角色 角色创建时间
                httpReqData.put("register_time",sdkachv.getRoleCTime());
                break;
            case 2:
                //登陆
                httpReqData.put("login_time",sdkachv.getLoginTime());
                break;
            case 3:
                //等级变化
                httpReqData.put("level_old",sdkachv.getLevelOld());
                httpReqData.put("level_new",sdkachv.getLevelNew());
                httpReqData.put("level_time",sdkachv.getRoleLevelMTime());
                break;
            case 4:
                //元宝变化
                httpReqData.put("yuanbao_time",sdkachv.getYuanbaoTime());
                httpReqData.put("yuanbao_old",sdkachv.getYuanbaoOld());
                httpReqData.put("yuanbao_change",sdkachv.getYuanbaoChange());
                httpReqData.put("yuanbao_type",sdkachv.getYuanbaoType());
                httpReqData.put("yuanbao_change_msg",sdkachv.getYuanbaoChangeMsg());
                break;
            case 5:
                //退出登陆
                httpReqData.put("logout_time",sdkachv.getLogoutTime());
            // Type 5 falls through here after adding logout_time, and any type outside 1 to 5 is
            // sent with only the shared fields.
            default:
                break;
        }
        String sign = CabbageMD5.md5(httpReqData,CabbageSDKAPP.appKey);
        httpReqData.put("sign",sign);
        CabbageLog.debug("JEDI_XCC", "pushEventData_requestParams :" + CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);
    }

    public static String questPayResult(Bundle bundle) {

        // The payment query signs only the common fields, time, the optional sdk_info and
        // jh_trade_no from the bundle.
        getExtraParams();
        String time = Long.toString(CabbageUtil.getTimeStamp());

        httpReqData.put("time",time);
        try {
            // If the bundle value is missing, does not parse or lacks an inner "sdk_info" key,
            // sdk_info is left out while time and jh_trade_no are still signed.
            JSONObject jsonObject = new JSONObject(bundle.getString("sdk_info", ""));
            String sdk_info = jsonObject.get("sdk_info").toString();
            httpReqData.put("sdk_info",sdk_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpReqData.put("jh_trade_no",bundle.getString("jh_trade_no"));//交易id
        String sign = CabbageMD5.md5(httpReqData,CabbageSDKAPP.appKey);
        httpReqData.put("sign",sign);

        // This builder logs through android.util.Log directly, while the others log through
        // CabbageLog.
        Log.d("questPayResult",CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);
    }

    public static String submitCertificationInfo() {
        // Returns just the common fields, with no time and no sign, unlike the other builders.
        getExtraParams();
        return CabbageMap2String.mapToString(httpReqData);
    }
}
