/*
 * Holds device, OS, push, user and package identification strings. Each field is package-private
 * and can only be written through its setter, since the class declares no getters.
 */
package com.alvaza.core.http.model.param;

public class PushParam {

	String deviceID;
	String osVersion;
	String mdn;
	String manufacturer;
	String model;
	String pushID;
	String userID;
	String packageName;
	String os;
	
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}
	
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public void setModel(String model) {
		this.model = model;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setOs(String os) {
		this.os = os;
	}
}
