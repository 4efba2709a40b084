/*
 * Holds one role report as plain mutable fields, each with a getter and a setter and no checks, so
 * whatever the game sets is exactly what is read back. Every String field starts as null, and
 * level and dataType start at 0 until set. Nothing here requires a field or ties one field to
 * another. The object has no synchronization, so fill it and read it on one thread, or hand it
 * over only after it is filled.
 */
package jedi.cabbagesdk.module.model;

/**
 * The role data the game fills in for submitACHV. dataType: 1 create role, 2 login, 3 level up,
 * 4 currency change, 5 logout.
 */
public class CabbageSDKACHV {
    private String user_id;
    private String roleId;
    private String roleName;
    private String serverID;
    private String serverName;
    private String openUID;
    /**
     * Held as an int while levelOld and levelNew are Strings, so copying between them needs a
     * conversion, e.g. Integer.parseInt("7") gives 7.
     */
    private int level;
    /**
     * Starts at 0, which is none of the five kinds listed in the class comment, so a report whose
     * setDataType was never called carries no kind.
     */
    private int dataType;
    /**
     * This field and the other time fields are free-form Strings. No format or unit is enforced or
     * parsed here.
     */
    private String roleCTime;
    private String roleLevelMTime;
    private String loginTime;
    private String logoutTime;
    /**
     * Kept as text rather than a number, so any value, including null, passes through unchanged.
     */
    private String vip;
    private String yuanbao;
    /**
     * Not compared with level or with each other. levelOld "9" beside levelNew "3" is stored as
     * given.
     */
    private String levelOld;
    private String levelNew;
    private String yuanbaoTime;
    /**
     * Nothing computes or checks one currency field from the others. yuanbaoOld "100" and
     * yuanbaoChange "-30" may sit beside any yuanbao value.
     */
    private String yuanbaoOld;
    private String yuanbaoChange;
    private String yuanbaoType;
    private String yuanbaoChangeMsg;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getOpenUID() {
        return openUID;
    }

    public void setOpenUID(String openUID) {
        this.openUID = openUID;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Accepts any int. Values outside 1 to 5 are stored as given.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getYuanbao() {
        return yuanbao;
    }

    public void setYuanbao(String yuanbao) {
        this.yuanbao = yuanbao;
    }

    public String getLevelOld() {
        return levelOld;
    }

    public void setLevelOld(String levelOld) {
        this.levelOld = levelOld;
    }

    public String getLevelNew() {
        return levelNew;
    }

    public void setLevelNew(String levelNew) {
        this.levelNew = levelNew;
    }

    public String getYuanbaoTime() {
        return yuanbaoTime;
    }

    public void setYuanbaoTime(String yuanbaoTime) {
        this.yuanbaoTime = yuanbaoTime;
    }

    public String getYuanbaoOld() {
        return yuanbaoOld;
    }

    public void setYuanbaoOld(String yuanbaoOld) {
        this.yuanbaoOld = yuanbaoOld;
    }

    public String getYuanbaoChange() {
        return yuanbaoChange;
    }

    public void setYuanbaoChange(String yuanbaoChange) {
        this.yuanbaoChange = yuanbaoChange;
    }

    public String getYuanbaoType() {
        return yuanbaoType;
    }

    public void setYuanbaoType(String yuanbaoType) {
        this.yuanbaoType = yuanbaoType;
    }

    public String getYuanbaoChangeMsg() {
        return yuanbaoChangeMsg;
    }

    public void setYuanbaoChangeMsg(String yuanbaoChangeMsg) {
        this.yuanbaoChangeMsg = yuanbaoChangeMsg;
    }
}
