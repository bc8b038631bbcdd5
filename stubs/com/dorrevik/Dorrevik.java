// Stand-in for the channel's sign-in and payment SDK, which can't be had: it keeps who is signed
// in, shows plain AlertDialogs where the SDK shows its screens, takes no payment, and logs the
// other calls under the tag "Dorrevik".
package com.dorrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.EditText;

import java.util.Arrays;
import java.util.UUID;

public class Dorrevik {
	public static final int SUCCESS = 2000;
	public static final int FAILED = 2001;
	private static final Dorrevik instance = new Dorrevik();
	private LogoutListener logoutListener;
	private String account;

	public static Dorrevik getInstance() {
		return instance;
	}

	private static void log(String call, Object argument) {
		Log.i("Dorrevik", call + " " + argument);
	}

	public void openLoginDialog(Activity activity, CallbackListener<LoginInfo> listener) {
		EditText field = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Sign in").setView(field)
				.setPositiveButton("Sign in", (dialog, which) -> {
					String name = field.getText().toString();
					if (name.isEmpty()) {
						listener.callback(FAILED, null);
					} else {
						account = name;
						listener.callback(SUCCESS, new LoginInfo(name, UUID.randomUUID().toString()));
					}
				})
				.setNegativeButton("Cancel", (dialog, which) -> listener.callback(FAILED, null))
				.show();
	}

	public void logout(Activity activity) {
		if (account == null) {
			logoutListener.onLogoutError("nobody is signed in");
		} else {
			account = null;
			logoutListener.onLogoutSuccess();
		}
	}

	public void openMemberCenterDialog(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Member centre")
				.setMessage(account == null ? "Nobody is signed in" : "Signed in as " + account)
				.setPositiveButton("Close", null).show();
	}

	public void openPaymentDialog(Activity activity, float money, String count, String productName,
			String body, String orderNo, String extInfo, String serverId, String serverName,
			String roleId, String roleName, String sign, CallbackListener<String> listener) {
		new AlertDialog.Builder(activity).setTitle("Payment")
				.setMessage(money + " " + productName + "\norder " + orderNo)
				.setPositiveButton("Close", (dialog, which) -> listener.callback(FAILED, orderNo))
				.show();
	}

	public void openExitDialog(Activity activity, CallbackListener<String> listener) {
		new AlertDialog.Builder(activity).setTitle("Exit the game?")
				.setPositiveButton("Exit", (dialog, which) -> listener.callback(SUCCESS, null))
				.setNegativeButton("Stay", (dialog, which) -> listener.callback(FAILED, null))
				.show();
	}

	public void submitGameRoleData(String serverId, String serverName, String roleId, String roleName,
			long createTime, long levelTime, String level, int kind, ResultListener listener) {
		String record = Arrays.asList(serverId, serverName, roleId, roleName, createTime, levelTime,
				level, kind).toString();
		log("submitGameRoleData", record);
		listener.onResult(record);
	}

	public void setLogoutListener(LogoutListener listener) {
		logoutListener = listener;
	}

	public void showDorrevikIconAfterLogined(boolean show) {
		log("showDorrevikIconAfterLogined", show);
	}

	public void setInitLocation(int location) {
		log("setInitLocation", location);
	}

	public void onCreate(Activity activity) {
		log("onCreate", activity);
	}

	public void resume(Activity activity) {
		log("resume", activity);
	}

	public void pause() {
		log("pause", null);
	}

	public void destroy() {
		log("destroy", null);
	}

	public void onConfigurationChanged(Configuration configuration) {
		log("onConfigurationChanged", configuration);
	}
}
