package com.alvaza.core.http.model.param;

/**
 * Device fields and credentials sent with sign-in. The field names are the form keys.
 */
public class LoginParam extends ProvisiningParam {
	String account;
	String password;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
