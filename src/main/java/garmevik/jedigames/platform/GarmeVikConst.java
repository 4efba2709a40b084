/*
 * Collects string constants that serve only as field keys. They cover game and package identity,
 * device details, login, payment and role fields, auth and notification settings, and device
 * identifiers. The class holds these key names and no logic or values of its own.
 */
package garmevik.jedigames.platform;

public class GarmeVikConst {
  public static final String META_DATA_GAMEID = "game_id";
  public static final String META_PACKAGE_ID = "package_id";
  public static final String PACKAGE_NAME = "package_name";
  /**
   * Same string as PAY_USER_ID, so the login and payment user id keys are one and the same key.
   */
  public static final String LOGIN_USER_ID = "user_id";
  public static final String SIGN = "sign";
  public static final String SIGN_MD5 = "sign_md5";
  public static final String DEVICE_SYSTEM = "device_system";
  public static final String ANDROID_ID = "android_id";
  public static final String IMEI = "imei";
  public static final String MAC = "mac";
  public static final String DEVICE_OS = "device_os";
  public static final String DEVICE_SCREEN = "device_screen";
  public static final String DEVICE_FACTORY = "device_factory";
  public static final String DEVICE_TYPE = "device_type";
  public static final String NET_WORK = "net_work";
  public static final String PAY_USER_ID = "user_id";
  public static final String PAY_SERVER_ID = "server_id";
  public static final String PAY_SERVER_NAME = "server_name";
  public static final String PAY_ROLE_ID = "role_id";
  public static final String PAY_ROLE_NAME = "role_name";
  public static final String PAY_ROLE_LEVEL = "role_level";
  //通用
  public static final String TIMESTAMP = "time";

  public static final String AUTH_TYPE = "auth_type";
  public static final String CODE = "code";
  public static final String ACCOUNT = "account";
  public static final String PASSWORD = "password";
  public static final String PHONE_NUM = "phone";
  public static final String TOKEN = "token";
  public static final String API_SOURCE = "api_source";
  public static final String SDK_VERSION = "sdk_version";
  public static final String TYPE = "type";
  public static final String PAY_GAME_TRADE_NO = "game_trade_no";//游戏订单号
  public static final String PAY_GOODS_ID = "goods_id";              //物品编号
  public static final String PAY_GOODS_NAME = "goods_name";             //物品名称
  /**
   * These constants fix only the key name, not the unit or format of the amount stored under it.
   */
  public static final String PAY_AMOUNT = "amount";                   //支付金额

  public static final String UUID = "uuid";         //用户唯一标识
  public static final String DEVICE_NUM = "device_num";   //设备码
  public static final String IS_NOTICE = "is_notice";      //是否允许接收打扰
  public static final String NIGHT_TIME = "night_time";     //不打扰时间
  public static final String NAME = "name";
  public static final String CARD = "card";              //身份证号
  public static final String CLICK_TIME = "click_time";      //推送传递的时间戳
  //设备唯一标识
  public static final String AAID = "aaid";
  public static final String VAID = "vaid";
  public static final String OAID = "oaid";
}
