package garmevik.jedigames.platform;

/**
 * Every endpoint is built on URL_HOST. Fields without final can be reassigned at runtime.
 * URL_AGREEMENT spells out the host itself, and GarmeVikPlatform.firstUpPost uses its own literal
 * instead of URL_FIRST_UP, so changing URL_HOST does not change either of them.
 */
public class GarmeVikPlatformConst {

    public static final String URL_HOST = "https://sdk-server.gamesdk.example";

    // 创建订单的地址
    public static String URL_CREATE_ORDER = URL_HOST+"/api/pay/create";

    // sdk启动调用地址
    public static String URL_ANNOUNCEMENT = URL_HOST+"/api/user/start_up";

    // 账号登陆的地址
    public static String URL_LOGIN = URL_HOST+"/api/user/login";

    // 手机号登陆的地址
    public static String URL_PHONE_LOGIN = URL_HOST+"/api/user/login_phone";

    // 注册账号的地址
    public static final String URL_REGISTER_ACCOUNT =  URL_HOST+"/api/user/register_account";

    // 手机验证码
    public static final String URL_PHONE_CODE =  URL_HOST+"/api/user/phone_code";

    // 修改绑定手机号
    public static final String URL_BIND_PHONE =  URL_HOST+"/api/user/bind_phone";

    // 解绑手机号
    public static String URL_UNBIND_PHONE =  URL_HOST+"/api/user/unbind_phone";


    public static final String URL_GUEST_REGISTER   = URL_HOST+"/api/user/register_guest";

    public static final String URL_FIRST_NOTICE =URL_HOST+ "/api/user/first_notice";  //首次登录弹窗

    public static final String URL_FIRST_UP = URL_HOST+"/api/user/first_up";//下载激活

    public static final String URL_FOUND_PASSWORD = URL_HOST+"/api/user/found"; //找回密码
    public static final String URL_ID_CARD = URL_HOST+"/api/user/idcard"; //实名认证

    public static String URL_AGREEMENT = "https://sdk-server.gamesdk.example/protocol.html"; //用户协议

}
