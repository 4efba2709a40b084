/*
 * Keeps one shared instance that records a player's role activity. The first submission for a user
 * id counts as role creation and is remembered in the activity's private preferences. Later
 * submissions go through enterGame, which tracks the current server, role and level in memory
 * only. init must run before submitRoleInfo, because the preference reads use the stored activity.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GarmeVikDataHelper {

    private Activity mActivity;

    /**
     * Created eagerly, so every caller of getsInstance shares this one object and its in-memory
     * role state.
     */
    private static GarmeVikDataHelper sInstance = new GarmeVikDataHelper();

    private String mEndpoint = "cn-hangzhou.log.aliyuncs.com";
    private String mProject  = "jedi-logs";

    private boolean mUserEntered = false;
    private String  mServerId = null;
    private String  mRoleId = null;
    private int     mlevel;

    public static GarmeVikDataHelper getsInstance() {
        return sInstance;
    }

    public void init(Activity activity, String appId, String appKey) {
        mActivity = activity;
    }

    public void PlatformLoginSuccess(String userID){}

    public void setPushId(String id){}

    public void createRole(String userId, String serverId, String roleId, int level){}

    public void roleUpdate(String userId, String serverId, String roleId, int level){}

    public void submitRoleInfo(final String userId, final String serverId, final String roleId, final int level,
                                  final String serverName, final String roleName) {
        // A user id with no stored flag counts as new. createRole fires and the flag is written.
        // This call then returns without entering the game, so the same user's next call is the
        // first to reach enterGame.
        if (!getCreateRole(userId)) {
            createRole(userId, serverId, roleId, level);
            setCreateRole(userId);
            return;
        }
        enterGame(userId, serverId, roleId, level, serverName, roleName);
    }

    /**
     * Tracks the current server and role in memory only. A repeat call for the same pair reports
     * roleUpdate only when the level rises; e.g. levels 5, 5, 7 fire at 5 and 7. Switching to
     * another pair reports nothing and counts the new role's level from 0 again.
     */
    public void enterGame(String userId, String serverId, String roleId, int level, String serverName, String roleName) {
        if  (mUserEntered) {
            if (mServerId.equals(serverId) && mRoleId.equals(roleId)) {
                if (level > mlevel) {
                    mlevel = level;
                    roleUpdate(userId, serverId, roleId, level);
                }
                return;
            } else {
                mUserEntered = true;
                mRoleId =  roleId;
                mServerId = serverId;
                mlevel = 0;
            }
        } else {
            // First entry records the pair but leaves mlevel as it was, which is 0 on a fresh
            // instance, and reports nothing.
            mUserEntered = true;
            mRoleId =  roleId;
            mServerId = serverId;
        }
    }

    private boolean getCreateRole(String userId) {
        SharedPreferences p = mActivity.getPreferences(Context.MODE_PRIVATE);
        // The key is built per user id, so each user is created once per activity's preference
        // store. getPreferences ties that store to the activity passed to init.
        String key = "jedidata_" + userId;
        return p.getBoolean(key, false);
    }

    private void setCreateRole(String userId) {
        SharedPreferences p = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        String key = "jedidata_" + userId;
        editor.putBoolean(key, true);
        editor.commit();
    }
}
