package garmevik.jedigames.platform;

/**
 * 数据上报帮助类
 */
public class GarmeVikPlatformAnalyse {

    /**
     * 设备激活
     * <p/>
     * 用户第一次从设备上
     * 打开游戏时调用
     *
     */
    public static void deviceActivate() {
    }

    /**
     * 设备注册
     * <p/>
     * 用户登录游戏成功后调用
     */
    public static void deviceRegist() {
    }

    /**
     * 支付成功
     * <p/>
     * 用户支付成功后
     * 调用
     *
     * @param orderNum 订单号
     * @param couponNum 金额
     */
    public static void paySuccess(String orderNum, String couponNum) {
    }

    /**
     * 进入游戏
     * <p/>
     * 游戏选区后调用
     */
    public static void enterGame(String serverID, String roleID) {

    }

}
