/*
 * Holds one saved login entry (account name, password and last-login time string), set once in the
 * constructor and only read afterwards through getters, since there are no setters.
 */
package garmevik.jedigames.platform;

/**
 *
 * 类说明  账号实体的属性类
 */
class AccountInfo {
    //账号
    private String mAccount;
    //密码
    private String mPwd;
    //上次登录时间
    private String mLastLoginTime;

    public AccountInfo(String account, String pwd, String lastLoginTime) {
        this.mAccount = account;
        this.mPwd = pwd;
        this.mLastLoginTime = lastLoginTime;
    }

    public String getAccount() {
        return mAccount;
    }


    public String getPwd() {
        return mPwd;
    }

    public String getLastLoginTime() {
        return mLastLoginTime;
    }

}
