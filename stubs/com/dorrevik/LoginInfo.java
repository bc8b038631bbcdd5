// Stand-in for the channel SDK, which can't be had: the account that signed in and its token.
package com.dorrevik;

public class LoginInfo {
	private final String umid;
	private final String token;

	public LoginInfo(String umid, String token) {
		this.umid = umid;
		this.token = token;
	}

	public String getUmid() {
		return umid;
	}

	public String getToken() {
		return token;
	}
}
