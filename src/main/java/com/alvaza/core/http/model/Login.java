/*
 * Wraps a sign-in reply whose data sits in a nested LoginValue; each getter reads through it and
 * falls back when value is null, giving null for objects and the RESULT_OTHER_ERROR ordinal for
 * the result.
 */
package com.alvaza.core.http.model;

import com.alvaza.core.http.error.ErrorCode;

import java.util.ArrayList;

public class Login extends Basic {
    LoginValue value;

    /**
     * Reads the user from LoginValue, not from the userModel field inherited from Basic.
     */
    public UserModel getUserModel() {
        if (value != null) {
            return value.userModel;
        }
        return null;
    }

    public String getHomeURL() {
        if (value != null) {
            return value.homeURL;
        }
        return null;
    }

    /**
     * Returns the held list itself, so changes made by the caller show in this object.
     */
    public ArrayList<App> getAppList() {
        if (value != null) {
            return value.appList;
        }
        return null;
    }
    public int getValueResult() {
        if (value != null) {
            return value.result;
        }
        return ErrorCode.RESULT_OTHER_ERROR.ordinal();
    }

    public AppInfo getAppInfo() {
        if (value != null) {
            return value.appInfo;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Login{" +
                "value=" + value +
                '}';
    }
}
