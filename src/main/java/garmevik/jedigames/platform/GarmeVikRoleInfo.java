/*
 * Plain holder for a player's role and server details on the game side; the fields are public and
 * set directly.
 */
package garmevik.jedigames.platform;

public class GarmeVikRoleInfo {
	public String cpUid;	//CP平台上游戏玩家的uid
	public String cpUserName;	//游戏玩家的用户名
	public String cpUserLevel;	//游戏玩家的用户等级
	public int cpVip;	//游戏玩家的VIP等级
	public String cpServerId;	//CP平台上游戏服务器的ID
	public String cpServerName;	//CP平台上游戏服务器的名字
	
}
