package com.alvaza.core.http.model.param;

/**
 * Credentials sent with a password change. The field names are the form keys.
 */
public class ChangePasswordParam {
	String account;
	String password;
	String newPassword;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
