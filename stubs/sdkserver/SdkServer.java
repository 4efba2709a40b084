// Plain stand-in for the SDK's sign-in and billing server (no such server can be had here). It
// keeps accounts, SMS codes and orders in memory and answers in the shapes the SDK reads. The
// JVM reaches it through the hosts file and trust store in the build's settings. It never marks an
// order paid. What a real server decides by policy comes from `settings`.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    public static final String HOST = "https://sdk-server.example";
    /** The phone of an account without one, as the SDK's saved records spell "unset". */
    public static final String NO_PHONE = "0";
    /** Policy settings: show_bindphone, show_idcard, is_force_idcard, notice_url, float_url,
     *  float_show_now, is_notice_on, notices (JSON array of {title,msg}), switch_pay,
     *  login_code and login_data (aggregator login), pay_create_code, pay_create_msg (plain msg for code -1),
     *  status (HTTP status for every answer). */
    public static final Map<String, String> settings = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());
    private static final AtomicInteger ids = new AtomicInteger(100000);
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;

    static {
        reset();
    }

    /** Starts the server on 127.0.0.1:443 once per process. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", SdkServer::handle);
        server.start();
    }

    /** Forgets accounts, codes and requests, and restores the default settings. */
    public static void reset() {
        accounts.clear();
        codes.clear();
        requests.clear();
        settings.clear();
        settings.put("show_bindphone", "0");
        settings.put("show_idcard", "0");
        settings.put("is_force_idcard", "0");
        settings.put("notice_url", "");
        settings.put("float_url", "");
        settings.put("float_show_now", "0");
        settings.put("is_notice_on", "0");
        settings.put("notices", "[]");
        settings.put("switch_pay", "0");
        settings.put("login_code", "0");
        settings.put("pay_create_code", "0");
        settings.put("status", "200");
    }

    /** The last SMS code sent to a phone, or for type 2 to an account. */
    public static String codeFor(String phoneOrAccount) {
        return codes.get(phoneOrAccount);
    }

    public static JSONObject account(String account) {
        return accounts.get(account);
    }

    /** The parameters of each request made with this method to this path, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> requests(String method, String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Object[] r : requests) {
                if (r[0].equals(method) && r[1].equals(path)) {
                    found.add((Map<String, String>) r[2]);
                }
            }
        }
        return found;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = "GET".equals(method) ? exchange.getRequestURI().getRawQuery() : readBody(exchange.getRequestBody());
        Map<String, String> params = parse(query);
        requests.add(new Object[]{method, path, params});
        int status = Integer.parseInt(settings.get("status"));
        String body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/pay/page")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><p>订单 " + params.get("order") + " 待支付</p>"
                        + "<button onclick=\"Garmevik.onBack(-1,'取消支付')\">返回</button></body></html>";
            } else if (path.equals("/protocol.html")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><h3>用户服务协议</h3><p>1. 请妥善保管账号和密码，不要转借他人。</p>"
                        + "<p>2. 请如实填写实名信息，未成年人游戏时间受到限制。</p>"
                        + "<p>3. 充值为虚拟商品，到账后不予退还。</p></body></html>";
            } else {
                body = ("GET".equals(method) ? aggregator(path, params) : platform(path, params)).toString();
            }
        } catch (JSONException e) {
            body = answer(1, "参数错误: " + e.getMessage(), null).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject platform(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/user/start_up":
                JSONObject startUp = new JSONObject();
                startUp.put("notice_list", new JSONArray(settings.get("notices")));
                startUp.put("is_notice_on", Integer.parseInt(settings.get("is_notice_on")));
                startUp.put("kefu_qq", "800000000");
                return answer(0, "ok", startUp);
            case "/api/user/first_up":
                return answer(0, "ok", new JSONObject());
            case "/api/user/register_account": {
                String account = p.get("account");
                if (accounts.containsKey(account)) {
                    return answer(1, "账号已存在", null);
                }
                String phone = value(p, "phone");
                if (!phone.isEmpty() && !useCode(phone, p.get("code"))) {
                    return answer(1, "验证码错误", null);
                }
                JSONObject user = newAccount(account, p.get("password"));
                user.put("phone", phone.isEmpty() ? NO_PHONE : phone);
                return answer(0, "注册成功", loginData(user, 1));
            }
            case "/api/user/register_guest": {
                String account = "guest" + ids.incrementAndGet();
                String password = String.valueOf(10000000 + random.nextInt(90000000));
                JSONObject data = loginData(newAccount(account, password), 1);
                data.put("password", password);
                return answer(0, "游客登录成功", data);
            }
            case "/api/user/login": {
                JSONObject user = accounts.get(value(p, "account"));
                if (user == null || !user.getString("password").equals(p.get("password"))) {
                    return answer(1, "账号或密码错误", null);
                }
                return answer(0, "登录成功", loginData(user, 0));
            }
            case "/api/user/phone_code": {
                String type = value(p, "type");
                String key;
                if (type.equals("2")) {
                    JSONObject user = accounts.get(value(p, "account"));
                    if (user == null || user.getString("phone").equals(NO_PHONE)) {
                        return answer(1, "该账号未绑定手机", null);
                    }
                    key = user.getString("account");
                } else if (type.isEmpty()) {
                    JSONObject user = byToken(p.get("token"));
                    if (user == null) {
                        return answer(1, "请先登录", null);
                    }
                    key = value(p, "phone").isEmpty() ? user.getString("phone") : p.get("phone");
                } else {
                    key = value(p, "phone");
                }
                if (key.isEmpty()) {
                    return answer(1, "请输入手机号", null);
                }
                codes.put(key, String.valueOf(1000 + random.nextInt(9000)));
                return answer(0, "验证码已发送", null);
            }
            case "/api/user/bind_phone": {
                JSONObject user = byToken(p.get("token"));
                if (user == null) {
                    return answer(1, "请先登录", null);
                }
                if (!useCode(value(p, "phone"), p.get("code"))) {
                    return answer(1, "验证码错误", null);
                }
                user.put("phone", p.get("phone"));
                return answer(0, "绑定成功", null);
            }
            case "/api/user/unbind_phone": {
                JSONObject user = byToken(p.get("token"));
                if (user == null || !user.getString("phone").equals(p.get("phone"))) {
                    return answer(1, "手机号不正确", null);
                }
                if (!useCode(p.get("phone"), p.get("code"))) {
                    return answer(1, "验证码错误", null);
                }
                user.put("phone", NO_PHONE);
                return answer(0, "解绑成功", null);
            }
            case "/api/user/found": {
                String account = value(p, "account");
                if (!accounts.containsKey(account) || !value(p, "code").equals(codes.get(account))) {
                    return answer(1, "验证码错误", null);
                }
                if (!value(p, "password").isEmpty()) {
                    accounts.get(account).put("password", p.get("password"));
                    codes.remove(account);
                    return answer(0, "密码修改成功", null);
                }
                return answer(0, "验证成功", null);
            }
            case "/api/user/idcard": {
                JSONObject user = byToken(p.get("token"));
                if (user == null) {
                    return answer(1, "请先登录", null);
                }
                user.put("is_idcard", "1");
                user.put("idcard_name", p.get("name"));
                user.put("idcard_num", p.get("card"));
                return answer(0, "认证成功", null);
            }
            case "/api/pay/create": {
                JSONObject order = new JSONObject();
                String orderNo = "GV" + ids.incrementAndGet();
                order.put("order_no", orderNo);
                order.put("can_switch", 1);
                order.put("switch_pay_url", HOST + "/pay/page?order=" + orderNo);
                return answer(0, "下单成功", order);
            }
            default:
                return answer(404, "未知接口 " + path, null);
        }
    }

    private static JSONObject aggregator(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/user/login": {
                int code = Integer.parseInt(settings.get("login_code"));
                if (code != 0) {
                    return answer(code, "登录校验失败", null);
                }
                if (settings.containsKey("login_data")) {
                    return answer(0, "ok", new JSONObject(settings.get("login_data")));
                }
                JSONObject data = new JSONObject();
                data.put("user_id", Integer.parseInt(value(p, "openid").replaceAll("\\D", "0")));
                data.put("openid", p.get("openid"));
                return answer(0, "ok", data);
            }
            case "/api/pay/create": {
                int code = Integer.parseInt(settings.get("pay_create_code"));
                if (code == -1 && settings.containsKey("pay_create_msg")) {
                    return answer(-1, settings.get("pay_create_msg"), null);
                }
                if (code == -1) {
                    JSONObject msg = new JSONObject();
                    msg.put("result", "-1");
                    msg.put("msg", "订单创建失败");
                    return answer(-1, msg.toString(), null);
                }
                if (code != 0) {
                    return answer(code, "订单创建失败", null);
                }
                String tradeNo = "JH" + ids.incrementAndGet();
                JSONObject data = new JSONObject();
                data.put("sdk_info", new JSONObject().put("sdk_info", tradeNo).toString());
                data.put("jh_trade_no", tradeNo);
                data.put("jh_callback_url", HOST + "/api/pay/notify");
                data.put("switch_pay", Integer.parseInt(settings.get("switch_pay")));
                data.put("switch_pay_url", HOST + "/pay/page?order=" + tradeNo);
                return answer(0, "ok", data);
            }
            case "/api/pay/client_callback":
            case "/api/user/first_up":
                return answer(0, "ok", new JSONObject());
            default:
                return answer(404, "未知接口 " + path, null);
        }
    }

    private static JSONObject newAccount(String account, String password) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("account", account);
        user.put("password", password);
        user.put("user_id", String.valueOf(ids.incrementAndGet()));
        user.put("phone", NO_PHONE);
        user.put("is_idcard", "0");
        user.put("idcard_name", "");
        user.put("idcard_num", "");
        accounts.put(account, user);
        return user;
    }

    private static JSONObject loginData(JSONObject user, int isReg) throws JSONException {
        String token = "tk" + Long.toHexString(random.nextLong());
        user.put("token", token);
        JSONObject data = new JSONObject();
        for (String key : new String[]{"account", "user_id", "token", "phone", "is_idcard", "idcard_num", "idcard_name"}) {
            data.put(key, user.getString(key));
        }
        data.put("nickname", user.getString("account"));
        data.put("headurl", "");
        long time = System.currentTimeMillis() / 1000;
        data.put("time", String.valueOf(time));
        data.put("sign", Integer.toHexString((user.getString("user_id") + time).hashCode()));
        data.put("is_reg", isReg);
        for (String key : new String[]{"notice_url", "show_idcard", "show_bindphone", "float_url"}) {
            data.put(key, settings.get(key));
        }
        data.put("float_show_now", Integer.parseInt(settings.get("float_show_now")));
        data.put("is_force_idcard", Integer.parseInt(settings.get("is_force_idcard")));
        return data;
    }

    private static JSONObject byToken(String token) throws JSONException {
        for (JSONObject user : accounts.values()) {
            if (user.optString("token").equals(token)) {
                return user;
            }
        }
        return null;
    }

    private static boolean useCode(String key, String code) {
        return code != null && codes.remove(key, code);
    }

    private static JSONObject answer(int code, String msg, JSONObject data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code);
            answer.put("msg", msg);
            answer.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
