/*
 * Every public builder starts from common(), which snapshots the configuration and device fields
 * in GarmeVikSDKBean plus a timestamp in seconds. The builder adds its own fields, then passes the
 * map to body(), which signs the whole map, appends the sign as the last field and encodes the
 * result. GarmeVikUtil.sign sorts the keys, so insertion order shapes only the body text and not
 * the signature. Values are read at build time, so fields not yet set go out as empty values.
 */
package garmevik.jedigames.platform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form bodies (k=v&..., values URL-encoded) for the platform server: the common device fields and
 * time, the call's own fields, and an MD5 sign over all of them with the app key.
 */
public class GarmeVikHttpParams {
    private static final String SDK_VERSION = "2.5.6";

    private static Map<String, String> common() {
        // LinkedHashMap keeps insertion order, so the body lists the common fields first, then the
        // call's own fields, then the sign.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(GarmeVikConst.META_DATA_GAMEID, GarmeVikSDKBean.gameID);
        params.put(GarmeVikConst.META_PACKAGE_ID, GarmeVikSDKBean.packageId);
        params.put(GarmeVikConst.PACKAGE_NAME, GarmeVikSDKBean.packageName);
        params.put(GarmeVikConst.SIGN_MD5, GarmeVikSDKBean.signMd5);
        params.put(GarmeVikConst.IMEI, GarmeVikSDKBean.imei);
        params.put(GarmeVikConst.DEVICE_NUM, GarmeVikSDKBean.device_num);
        params.put(GarmeVikConst.UUID, GarmeVikSDKBean.uuid);
        params.put(GarmeVikConst.ANDROID_ID, GarmeVikSDKBean.androidID);
        params.put(GarmeVikConst.MAC, GarmeVikSDKBean.mac);
        params.put(GarmeVikConst.DEVICE_OS, GarmeVikSDKBean.device_os);
        params.put(GarmeVikConst.DEVICE_SYSTEM, GarmeVikSDKBean.device_system);
        params.put(GarmeVikConst.DEVICE_FACTORY, GarmeVikSDKBean.device_factory);
        params.put(GarmeVikConst.DEVICE_SCREEN, GarmeVikSDKBean.device_screen);
        params.put(GarmeVikConst.NET_WORK, GarmeVikSDKBean.net_work);
        params.put(GarmeVikConst.OAID, GarmeVikSDKBean.oaid);
        params.put(GarmeVikConst.VAID, GarmeVikSDKBean.vaid);
        params.put(GarmeVikConst.AAID, GarmeVikSDKBean.aaid);
        params.put(GarmeVikConst.SDK_VERSION, SDK_VERSION);
        // Unix seconds. For example, 1700000000123 ms becomes 1700000000.
        params.put(GarmeVikConst.TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    private static String body(Map<String, String> params) {
        // The sign is computed before it is inserted, so it covers every field except itself. A
        // field put into the map after this call would go out unsigned.
        params.put(GarmeVikConst.SIGN, GarmeVikUtil.sign(params, GarmeVikSDKBean.appKey));
        return encode(params);
    }

    /**
     * Writes the fields as k1=v1&k2=v2, values URL-encoded and null as empty.
     */
    public static String encode(Map<String, ?> params) {
        // Keys are written as they are; only values are URL-encoded.
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                Object value = entry.getValue();
                body.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every runtime to support UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    /**
     * These three builders add no fields of their own, so their bodies differ only when the
     * timestamp, and with it the sign, differs.
     */
    public static String firstUp() {
        return body(common());
    }

    public static String getAnnouncement() {
        return body(common());
    }

    public static String guestRegister() {
        return body(common());
    }

    /**
     * The password is sent as given and is also part of the signed text.
     */
    public static String userLogin(String account, String password) {
        Map<String, String> params = common();
        params.put(GarmeVikConst.ACCOUNT, account);
        params.put(GarmeVikConst.PASSWORD, password);
        return body(params);
    }

    public static String registerAccount(String account, String password, String code, String phone) {
        Map<String, String> params = common();
        params.put(GarmeVikConst.ACCOUNT, account);
        params.put(GarmeVikConst.PASSWORD, password);
        params.put(GarmeVikConst.CODE, code);
        params.put(GarmeVikConst.PHONE_NUM, phone);
        return body(params);
    }

    /**
     * type 1 binds a phone, 2 finds a password by account, 3 registers.
     */
    public static String phoneCode(int type, String phone, String account, String token) {
        // The type goes out as decimal text. A null account or token is sent as an empty value.
        Map<String, String> params = common();
        params.put(GarmeVikConst.TYPE, String.valueOf(type));
        params.put(GarmeVikConst.PHONE_NUM, phone);
        params.put(GarmeVikConst.ACCOUNT, account);
        params.put(GarmeVikConst.TOKEN, token);
        return body(params);
    }

    /**
     * A code for the phone of the signed-in account the token names.
     */
    public static String phoneCodeWithoutToken(String token, String phone) {
        Map<String, String> params = common();
        params.put(GarmeVikConst.TOKEN, token);
        params.put(GarmeVikConst.PHONE_NUM, phone);
        return body(params);
    }

    public static String bindPhone(String code, String phone, String account, String token) {
        Map<String, String> params = common();
        params.put(GarmeVikConst.CODE, code);
        params.put(GarmeVikConst.PHONE_NUM, phone);
        params.put(GarmeVikConst.ACCOUNT, account);
        params.put(GarmeVikConst.TOKEN, token);
        return body(params);
    }

    public static String unbindPhone(String code, String phone, String token) {
        Map<String, String> params = common();
        params.put(GarmeVikConst.CODE, code);
        params.put(GarmeVikConst.PHONE_NUM, phone);
        params.put(GarmeVikConst.TOKEN, token);
        return body(params);
    }

    public static String foundPassword(String account, String password, String code) {
        Map<String, String> params = common();
        params.put(GarmeVikConst.ACCOUNT, account);
        params.put(GarmeVikConst.PASSWORD, password);
        params.put(GarmeVikConst.CODE, code);
        return body(params);
    }

    public static String realIdCard(String account, String name, String card, String token) {
        Map<String, String> params = common();
        params.put(GarmeVikConst.ACCOUNT, account);
        params.put(GarmeVikConst.NAME, name);
        params.put(GarmeVikConst.CARD, card);
        params.put(GarmeVikConst.TOKEN, token);
        return body(params);
    }

    public static String createOrder(HuChipayInfo info) {
        // Null string fields go out as empty values. amount and role_level are written with
        // String.valueOf of whatever type HuChipayInfo declares for them.
        Map<String, String> params = common();
        params.put(GarmeVikConst.PAY_USER_ID, info.user_id);
        params.put(GarmeVikConst.PAY_GOODS_ID, info.goods_id);
        params.put(GarmeVikConst.PAY_GOODS_NAME, info.goods_name);
        params.put(GarmeVikConst.PAY_AMOUNT, String.valueOf(info.amount));
        params.put(GarmeVikConst.PAY_GAME_TRADE_NO, info.game_trade_no);
        params.put(GarmeVikConst.PAY_SERVER_ID, info.server_id);
        params.put(GarmeVikConst.PAY_SERVER_NAME, info.server_name);
        params.put(GarmeVikConst.PAY_ROLE_ID, info.role_id);
        params.put(GarmeVikConst.PAY_ROLE_NAME, info.role_name);
        params.put(GarmeVikConst.PAY_ROLE_LEVEL, String.valueOf(info.role_level));
        return body(params);
    }
}
