/*
 * Plain holder for one payment order: amount, role, server, game order number, goods and user id,
 * all in public fields with no checks.
 */
package garmevik.jedigames.platform;

public class HuChipayInfo {
    public float amount;//支付生成订单金额
    public String role_id;//角色ID
    public String role_name;//用户角色名称
    public String server_id;//服务器ID
    public String server_name;//服务器名称
    public String game_trade_no;//游戏订单号
    public int role_level;//角色等级
    public String goods_id;//支付商品ID
    public String user_id;//HuChi用户ID
    public String goods_name;//商品道具名称
}
