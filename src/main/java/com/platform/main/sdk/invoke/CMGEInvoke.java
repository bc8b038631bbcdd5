/*
 * Keeps one shared instance that holds the app keys and the activity passed to init; show combines
 * those keys with the player's details into a query on the service page and opens it with an
 * ACTION_VIEW intent. show depends on init having stored an activity first, and onDestroy clears
 * that activity.
 */
package com.platform.main.sdk.invoke;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the customer-service page for the player in the game's activity.
 */
public class CMGEInvoke {
	/**
	 * The customer-service page; it is on this machine, so that no run reaches outside.
	 */
	public static final String SERVICE_URL = "http://localhost:8080/service";
	/**
	 * Created when the class loads, so getInstance always returns this same object and every
	 * caller shares the values set by init.
	 */
	private static final CMGEInvoke instance = new CMGEInvoke();
	private Activity activity;
	private String appKey;
	private String appId;
	private String gameCode;
	private String channel;

	public static CMGEInvoke getInstance() {
		return instance;
	}

	/**
	 * Each call replaces all five stored values; show reads them at the time it is called.
	 */
	public void init(Activity activity, String appKey, String appId, String gameCode, String channel) {
		this.activity = activity;
		this.appKey = appKey;
		this.appId = appId;
		this.gameCode = gameCode;
		this.channel = channel;
	}

	public void show(String userId, String userType, String userInfo, String serverId, String serverName,
			String roleName, String roleId, String roleGrade, int vip) {
		// appendQueryParameter encodes each value, so text with spaces or Chinese characters, such
		// as a role name, stays a single parameter; vip is sent as decimal text, so 3 becomes
		// vip=3.
		Uri uri = Uri.parse(SERVICE_URL).buildUpon()
				.appendQueryParameter("appKey", appKey)
				.appendQueryParameter("appId", appId)
				.appendQueryParameter("gameCode", gameCode)
				.appendQueryParameter("channel", channel)
				.appendQueryParameter("userId", userId)
				.appendQueryParameter("userType", userType)
				.appendQueryParameter("userInfo", userInfo)
				.appendQueryParameter("serverId", serverId)
				.appendQueryParameter("serverName", serverName)
				.appendQueryParameter("roleName", roleName)
				.appendQueryParameter("roleId", roleId)
				.appendQueryParameter("roleGrade", roleGrade)
				.appendQueryParameter("vip", String.valueOf(vip))
				.build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Only the activity is cleared and the keys are kept, so init has to run again before the next
	 * show.
	 */
	public void onDestroy() {
		activity = null;
	}
}
