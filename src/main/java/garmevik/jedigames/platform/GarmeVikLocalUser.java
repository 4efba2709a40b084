/*
 * Keeps the saved login accounts and a few login flags in the calling activity's private
 * preferences and mirrors them in static fields. readLocalUser must run first. It loads the flags,
 * parses the stored JSON array into sLocalUsers, and picks the password and token of the
 * last-login account. Every other account method reads or rewrites that array and calls
 * saveLocalUser to persist all of it. Each entry is one JSON object per account, keyed by the
 * constants below. Activity.getPreferences keys the file by activity class, so reads and writes
 * must come from the same activity class to see the same data.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikLocalUser {
	static final String LAST_LOGIN_KEY = "lastLogin";
	static final String AUTO_LOGIN_KEY = "autoLogin";
	static final String DEVICE_ACTIVE_KEY = "deviceActivate";
	static final String DEVICE_REGIST_KEY = "deviceRegist";
	static final String ACCOUNT_KEY = "account";
	static final String LAST_LOGIN_TS = "lastLoginTs";
	static final String PWD_KEY = "pwd";
	static final String PHONE_NUMBER = "phone_number";
	static final String ID_CARD_NAME = "id_card_name";
	static final String ID_CARD_NUMBER = "id_card_number";
	static final String TOKEN = "token";
	static final String LAST_LOGIN_TIME = "last_login_time";
	private static final String ACCOUNTS_INFO_KEY = "userAccountsInfo";
	public static boolean sAutoLogin = true;
	public static String sLastLoginAccount;
	public static String sLastToken;
	static boolean sDeviceActivate;
	static boolean sDeviceRegist;
	public static String sLastLoginPwd;
	/**
	 * Null until readLocalUser runs; the add, delete, update and search methods throw
	 * NullPointerException if called before it.
	 */
	static JSONArray sLocalUsers;
	/**
	 * Serialises the whole array and overwrites the stored value synchronously with commit.
	 */
	private static void saveLocalUser(Activity activity) {
		String usersInfo = sLocalUsers.toString();
		Editor edit = activity.getPreferences(0).edit();
		edit.putString(ACCOUNTS_INFO_KEY, usersInfo);
		edit.commit();
	}
	/**
	 * Rebuilds the array without every entry whose account equals the argument, so duplicate
	 * entries are all removed. The in-memory array is always replaced, but it is written back only
	 * when something was removed. An entry whose account cannot be read raises JSONException and
	 * is left out of the new array.
	 */
	public static void delLocalUser(Activity activity,String account){
		boolean changed = false;
		int length = sLocalUsers.length();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject json = sLocalUsers.getJSONObject(i);
				String myAccount = (String) json.get(ACCOUNT_KEY);
				if (!myAccount.equals(account)) {
					jsonArray.put(json);
				} else {
					changed = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sLocalUsers = jsonArray;
		if (changed){
			saveLocalUser(activity);
		}
	}
	/**
	 * Adds or refreshes one account entry. It then makes that account the last-login one and sets
	 * the static password and token to the new values.
	 */
	public static void writeLocalUser(Activity activity, String account, String pwd, String lastLoginTime, String number, String idCardNumber,String idCardName,String token) {
		// Seeds the last-login fields when no account is remembered yet, which also keeps
		// sLastLoginAccount non-null for the comparison at the end.
		if(sLastLoginAccount == null){
			sLastLoginAccount = account;
			sLastLoginPwd = pwd;
			sLastToken = token;
		}
		boolean changed = false;
		try {
			boolean newUser = true;
			int length = sLocalUsers.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = sLocalUsers.getJSONObject(i);
				String myAccount = (String) json.get(ACCOUNT_KEY);
				String myPwd = (String) json.get(PWD_KEY);
				// optString gives an empty string for a missing field, so the equals calls on
				// these three values never run on null.
				String myPhoneNumber = json.optString(PHONE_NUMBER);
				String myIdCardName = json.optString(ID_CARD_NAME);
				String myIdCardNumber = json.optString(ID_CARD_NUMBER);
				String myToken = null;
				String myLastLoginTime = null;
				if (json.has(TOKEN)) {
					myToken = (String) json.get(TOKEN);
				}
				if (json.has(LAST_LOGIN_TIME)) {
					myLastLoginTime = (String) json.get(LAST_LOGIN_TIME);
				}
				if (myAccount.equals(account)) {
					Log.d("XCC","myToken ="+myToken);
					Log.d("XCC","token ="+token);
					Log.d("XCC","myLastLoginTime ="+myLastLoginTime);
					Log.d("XCC","lastLoginTime ="+lastLoginTime);
					// Any change in password, token, login time, phone or ID fields rewrites all
					// six fields, and so does a stored token or time that is missing or empty. For
					// example, the same password with a new token sets changed and saves. A null
					// argument never equals the stored string, so a null phone number counts as a
					// change on every call.
					if (!myPwd.equals(pwd)||TextUtils.isEmpty(myToken)||TextUtils.isEmpty(myLastLoginTime)||!myToken.equals(token)||!myLastLoginTime.equals(lastLoginTime)||!myPhoneNumber.equals(number)||!myIdCardName.equals(idCardName)||!myIdCardNumber.equals(idCardNumber)) {
						changed = true;
						json.put(PWD_KEY, pwd);
						json.put(TOKEN, token);
						json.put(LAST_LOGIN_TIME, lastLoginTime);
						json.put(PHONE_NUMBER, number);
						json.put(ID_CARD_NAME, idCardName);
						json.put(ID_CARD_NUMBER, idCardNumber);
					}
					// Only the first matching entry is updated; the loop stops here.
					newUser = false;
					break;
				}
			}
			// No entry matched, so a new one is appended at the end of the array.
			if (newUser) {
				JSONObject userData = new JSONObject();
				userData.put(ACCOUNT_KEY, account);
				userData.put(PWD_KEY, pwd);
				userData.put(TOKEN, token);
				userData.put(LAST_LOGIN_TIME, lastLoginTime);
				userData.put(PHONE_NUMBER, number);
				userData.put(ID_CARD_NAME, idCardName);
				userData.put(ID_CARD_NUMBER, idCardNumber);
				sLocalUsers.put(userData);
				changed = true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (changed) {
			saveLocalUser(activity);
		}

		// Persists the last-login account only when it differs from the remembered one.
		if(sLastLoginAccount.equals(account)==false){
			writeLastLogin(activity,account);
		}
		sLastLoginPwd = pwd;
		sLastToken = token;
	}
	/**
	 * Missing keys fall back to auto-login on, no last-login account, and the device neither
	 * activated nor registered.
	 */
	static void readLocalSetting(SharedPreferences preferences) {
		sAutoLogin = preferences.getBoolean(AUTO_LOGIN_KEY, true);
		sLastLoginAccount = preferences.getString(LAST_LOGIN_KEY, null);
		sDeviceActivate = preferences.getBoolean(DEVICE_ACTIVE_KEY, false);
		sDeviceRegist = preferences.getBoolean(DEVICE_REGIST_KEY, false);
	}

	/**
	 * Returns true when at least one account is stored. With no remembered last-login account, the
	 * first stored entry supplies the account, password and token. Otherwise the entry for the
	 * remembered account supplies the password and token, and if none matches they keep their
	 * earlier values.
	 */
	public static boolean readLocalUser(Activity activity) {
		SharedPreferences preferences = activity.getPreferences(0);
		readLocalSetting(preferences);
		String usersInfo = preferences.getString(ACCOUNTS_INFO_KEY, "");

		int accountCount = 0;
		try {
			// An absent value reads as an empty string here, which starts an empty list.
			if (!usersInfo.equals("")) {
				sLocalUsers = new JSONArray(usersInfo);
			} else {
				sLocalUsers = new JSONArray();
			}
			accountCount = sLocalUsers.length();
			if (accountCount > 0) {
				if (null == sLastLoginAccount) {
					sLastLoginAccount = ((JSONObject) sLocalUsers.get(0))
							.getString(ACCOUNT_KEY);
					sLastLoginPwd = ((JSONObject) sLocalUsers.get(0)).getString(PWD_KEY);
					sLastToken = ((JSONObject) sLocalUsers.get(0)).getString(TOKEN);
				} else {
					for (int i = 0; i < accountCount; i++) {
						String account = ((JSONObject) sLocalUsers.get(i))
								.getString(ACCOUNT_KEY);
						if (sLastLoginAccount.equals(account)) {
							sLastLoginPwd = ((JSONObject) sLocalUsers.get(i)).getString(PWD_KEY);
							sLastToken = ((JSONObject) sLocalUsers.get(i)).getString(TOKEN);
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			// The count is taken before the lookups, so a stored entry lacking a password or token
			// still makes the method return true.
			e.printStackTrace();
		}
		return accountCount > 0;
	}

	public static void writeLastLogin(Activity activity, String account) {
		sLastLoginAccount = account;
		Editor edit = activity.getPreferences(0).edit();
		edit.putString(LAST_LOGIN_KEY, account);
		edit.commit();
	}

	/**
	 * Writes only when the value changes, unlike the device-flag writers below, which always
	 * commit.
	 */
	public static void writeAutoLogin(Activity activity, boolean autoLogin) {
		if (sAutoLogin != autoLogin) {
			sAutoLogin = autoLogin;
			Editor edit = activity.getPreferences(0).edit();
			edit.putBoolean(AUTO_LOGIN_KEY, autoLogin);
			edit.commit();
		}
	}

	/**
	 * Sets key to value on every entry with that account, then saves once if any entry matched.
	 * key may be any field, for example PHONE_NUMBER to store a new phone.
	 */
	public static void updateLocalUserInfo(Activity activity, String account, String key, String value) {
		boolean changed = false;
			try {
				int length = sLocalUsers.length();
				for (int i = 0; i < length; i++) {
					JSONObject json = sLocalUsers.getJSONObject(i);
					String myAccount = (String) json.get(ACCOUNT_KEY);
					if (myAccount.equals(account)) {
						changed = true;
						json.put(key, value);
					}
				}
				if (changed) {
					saveLocalUser(activity);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	}
	/**
	 * Copies the matching entry into the current-user fields of GarmeVikSDKBean, using "0" for any
	 * missing field, and returns whether a match was found. The loop does not stop at a match, so
	 * with duplicate accounts the last one wins.
	 */
	public static boolean searchLocalUserInfo(Activity activity, String account) {
		boolean b = false;
		try {
			int length = sLocalUsers.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = sLocalUsers.getJSONObject(i);
				String myAccount = (String) json.get(ACCOUNT_KEY);
				if (myAccount.equals(account)) {
					b = true;
					GarmeVikSDKBean.currentAccount = account;
					GarmeVikSDKBean.currentPassword =json.optString(PWD_KEY,"0");
					GarmeVikSDKBean.currentPhoneNumber =json.optString(PHONE_NUMBER,"0");
					GarmeVikSDKBean.currentIDCardName =json.optString(ID_CARD_NAME,"0");
					GarmeVikSDKBean.currentIDCardNumber =json.optString(ID_CARD_NUMBER,"0");
					GarmeVikSDKBean.currentToken =json.optString(TOKEN,"0");
					b = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	public static void writeDeviceActivate(Activity activity, boolean activated) {
		sDeviceActivate = activated;
		Editor edit = activity.getPreferences(0).edit();
		edit.putBoolean(DEVICE_ACTIVE_KEY, activated);
		edit.commit();
	}

	public static void writeDeviceRegist(Activity activity, boolean registed) {
		sDeviceRegist = registed;
		Editor edit = activity.getPreferences(0).edit();
		edit.putBoolean(DEVICE_REGIST_KEY, registed);
		edit.commit();
	}
	/**
	 * Empties the saved account list but leaves the last-login, auto-login and device flags in
	 * place.
	 */
	public static void deleAllLoacalUesr(Activity activity) {
		sLocalUsers = new JSONArray();
		saveLocalUser(activity);
	}
}
