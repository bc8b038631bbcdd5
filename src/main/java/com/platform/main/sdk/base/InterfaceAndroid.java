package com.platform.main.sdk.base;

import com.easyndk.classes.AndroidNDKHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls that the native game makes on the channel's activity, and the two that its
 * subclasses make back.
 */
public abstract class InterfaceAndroid extends Cocos2dxActivity {
	/**
	 * Picked by the game's "type": "0", "1" and "2" in this order.
	 */
	public enum fanctionType {
		K_ENTER_THEGAMEHALL, K_CREATE_NEWROLE, K_ROLE_LEVEL
	}

	public abstract void login(JSONObject obj);

	public abstract void logout();

	public abstract void exit(JSONObject obj);

	public abstract void pay(JSONObject obj);

	public abstract void doExit();

	public abstract void onGotAuthorizationCode(String code, String data);

	public abstract void onGotError(int code);

	public abstract void getUserInfo(String path);

	public abstract void logoutCallBack();

	public abstract void initialize(JSONObject obj);

	public abstract String getPlatform();

	public abstract void handleInfonFromLua(JSONObject obj);

	protected void exitGame() {
		finish();
	}

	/**
	 * Hands the crash table to the game on the channel that logoutCallBack uses.
	 */
	protected void handleCrash(String table) {
		try {
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", new JSONObject(table));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
