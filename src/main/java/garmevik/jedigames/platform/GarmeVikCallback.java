package garmevik.jedigames.platform;

/**
 * Receives the login result; every field except code and age arrives as a string.
 */
public interface GarmeVikCallback {
    /**
     *
     * @param code 登录结果
     * @param userid 用户ID
     * @param account 账号
     * @param username 用户名
     * @param phone  手机号
     * @param email  邮箱
     * @param token 令牌
     * @param isAuth 认证状态
     * @param age 年龄
     */

    void callback(int code,String userid, String account , String username, String phone , String email, String token, String isAuth, int age);
}
