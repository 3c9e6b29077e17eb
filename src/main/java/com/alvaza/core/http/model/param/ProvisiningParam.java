package com.alvaza.core.http.model.param;

/**
 * Device fields sent with provisioning and white-labeling. The field names are the form keys.
 */
public class ProvisiningParam {
	String packageName;
	String os;
	String osVersion;
	String model;
	String manufacturer;
	boolean isAgent;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setAgent(boolean isAgent) {
		this.isAgent = isAgent;
	}
}
