/*
 * Carries sign-in data (user, home address, app list and app info) plus the int result inherited
 * from Value; it is package-private, so code outside the package reaches it through Login's
 * getters.
 */
package com.alvaza.core.http.model;

import java.util.ArrayList;

class LoginValue extends Value {
    UserModel userModel;
    String homeURL;
    ArrayList<App> appList;
    AppInfo appInfo;

    @Override
    public String toString() {
        return "LoginValue{" +
                "userModel=" + userModel +
                ", homeURL='" + homeURL + '\'' +
                ", appList=" + appList +
                ", appInfo=" + appInfo +
                '}';
    }
}
