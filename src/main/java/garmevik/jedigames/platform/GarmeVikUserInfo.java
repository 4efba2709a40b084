/*
 * Holds the login result for one user, read from a server JSON object and then accessed through
 * getters. All fields are set once in the constructor and never change, since there are no
 * setters. The phone number, ID card fields, display flags and float values have public getters,
 * while account, token, sign, time and nickname are package-private.
 */
package garmevik.jedigames.platform;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikUserInfo {
    private String mUserId;//用户id
    private String mUserAccount;//用户账号
    private String mHeadurl;
    private String mSign;
    private String mTime;
    private String mUserToken;//token
    private String mUserPhone;//用户手机号
    private String mIsIdcard;
    private String mUserNickName;//用户昵称
    private String mIDCardName;//真实姓名
    private String mIDCardNumber;//身份证号码
    private String mPhoneNumber;
    private String noticeUrl;
    private String showIdcard;//是否显示绑定身份证
    private String showBindphone;//是否显示绑定手机
    private String floatUrl;//悬浮球地址
    /**
     * Read with getInt, so a numeric string in the JSON also parses. It keeps 0 when parsing stops
     * before this key.
     */
    private int floatShowNow;
    private int isReg;

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public String getmIDCardNumber() {
        return mIDCardNumber;
    }

    public String getmIDCardName() {
        return mIDCardName;
    }

    /**
     * Required keys use getString, which throws when a key is absent. The catch only logs, so
     * fields read before the first missing key keep their values and all later ones stay null or
     * 0. Example: with show_idcard missing, noticeUrl is set but floatUrl stays null and isReg
     * stays 0.
     */
    public GarmeVikUserInfo(JSONObject jsonObject) {
        try {
            mUserAccount = jsonObject.getString("account");
            mUserId = jsonObject.getString("user_id");
            mUserToken = jsonObject.getString("token");
            mUserPhone = jsonObject.getString("phone");
            mUserNickName = jsonObject.getString("nickname");
            mHeadurl = jsonObject.getString("headurl");
            mSign = jsonObject.getString("sign");
            mTime = jsonObject.getString("time");
            mIsIdcard = jsonObject.getString("is_idcard");
            // Reads the same phone key as mUserPhone. That key has already passed getString above,
            // so this line is reached only when phone exists, and it then holds the same text.
            mPhoneNumber = jsonObject.optString("phone");
            // A missing ID card number or name is stored as the string "0", not as null or an
            // empty string.
            mIDCardNumber = jsonObject.optString("idcard_num", "0");
            mIDCardName = jsonObject.optString("idcard_name", "0");
            noticeUrl = jsonObject.optString("notice_url","");
            showIdcard = jsonObject.getString("show_idcard");
            showBindphone = jsonObject.getString("show_bindphone");
            floatUrl = jsonObject.getString("float_url");
            floatShowNow = jsonObject.getInt("float_show_now");
            isReg = jsonObject.getInt("is_reg");

        } catch (JSONException e) {
            GarmeVikPlatformLogger.doLogger("map_error=" + e.toString());
        }
    }

    public String getFloatUrl() {
        return floatUrl;
    }

    public String getShowBindphone() {
        return showBindphone;
    }

    public String getShowIdcard() {
        return showIdcard;
    }

    String getNoticeUrl() {
        return noticeUrl;
    }

    String getUserAccount() {
        return mUserAccount;
    }

    String getUserId() {
        return mUserId;
    }

    String getHeadurl() {
        return mHeadurl;
    }

    String getSign() {
        return mSign;
    }

    String getTime() {
        return mTime;
    }

    String getUserToken() {
        return mUserToken;
    }

    String getUserPhone() {
        return mUserPhone;
    }

    String getIsIdcard() {
        return mIsIdcard;
    }

    String getUserNickName() {
        return mUserNickName;
    }

    public int getFloatShowNow() {
        return floatShowNow;
    }

    public int getIsReg() {
        return isReg;
    }
}
