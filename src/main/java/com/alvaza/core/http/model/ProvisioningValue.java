/*
 * Carries provisioning data (whether login is used, app info, portal address, home address and app
 * list) plus the int result from Value; unset booleans read false and unset references read null.
 */
package com.alvaza.core.http.model;

import java.util.ArrayList;

class ProvisioningValue extends Value {
    boolean useLogin;
    AppInfo appInfo;
    String portalAddress;
    String homeURL;
    ArrayList<App> appList;

    @Override
    public String toString() {
        return "ProvisioningValue{" +
                "useLogin=" + useLogin +
                ", appInfo=" + appInfo +
                ", portalAddress='" + portalAddress + '\'' +
                ", homeURL='" + homeURL + '\'' +
                ", appList=" + appList +
                '}';
    }
}
