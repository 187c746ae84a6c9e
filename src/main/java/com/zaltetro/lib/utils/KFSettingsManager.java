/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, storing the
 * account username and password, the nickname and the current workgroup. Each setter writes
 * synchronously with commit, so the value is on disk when it returns. Getters return null for keys
 * never set.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客服库的本地设置(SharedPreferences): 本机的客服账号、昵称和当前工作组。
 */
public class KFSettingsManager {

	private static final String PREFS_NAME = "zaltetro_kf_settings";

	private static KFSettingsManager settingsManager = null;

	private SharedPreferences prefs;

	private KFSettingsManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized KFSettingsManager getSettingsManager(Context context) {
		if (settingsManager == null) {
			settingsManager = new KFSettingsManager(context);
		}
		return settingsManager;
	}

	/** 本机账号的用户名, 也是群聊里的昵称; 尚未注册时为 null */
	public String getUsername() {
		// Stays null until login registers an account and setAccount saves it.
		return prefs.getString("username", null);
	}

	public String getPassword() {
		return prefs.getString("password", null);
	}

	/** 保存在服务器上注册的账号 */
	public void setAccount(String username, String password) {
		// Both keys go in one commit, so username and password are saved together.
		prefs.edit().putString("username", username).putString("password", password).commit();
	}

	public void setNickname(String nickname) {
		prefs.edit().putString("nickname", nickname).commit();
	}

	/** 当前聊天的工作组, 聊天记录按它保存 */
	public String currentWorkgroupName() {
		// Read by sendMucMessage to choose which workgroup's history a sent message joins.
		return prefs.getString("workgroup", null);
	}

	public void setCurrentWorkgroupName(String workgroup) {
		prefs.edit().putString("workgroup", workgroup).commit();
	}
}
