package com.alvaza.core.http.model.param;

/**
 * Holds an auth key string and an integer message ID, each set through a setter.
 */
public class SecurityPushParam {

	String authKey;
	int messageID;
	
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}
	
	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}
}
