// Stand-in for the channel SDK, which can't be had: told when the account signs out.
package com.dorrevik;

public interface LogoutListener {
	void onLogoutSuccess();

	void onLogoutError(String msg);
}
