/*
 * Wraps a provisioning reply held in a nested ProvisioningValue; each getter reads through it and
 * guards against a missing value.
 */
package com.alvaza.core.http.model;

import com.alvaza.core.http.error.ErrorCode;

import java.util.ArrayList;

public class Provisioning extends Basic {
    ProvisioningValue value;

    public String getHomeURL() {
        if (value != null) {
            return value.homeURL;
        }
        return null;
    }

    public ArrayList<App> getAppList() {
        if (value != null) {
            return value.appList;
        }
        return null;
    }

    /**
     * With no value present, this reports false, the same as the Java default for the field.
     */
    public boolean useLogin() {
        if (value != null) {
            return value.useLogin;
        }
        return false;
    }

    /**
     * Example: a reply parsed without a value makes getValueResult return the RESULT_OTHER_ERROR
     * ordinal and useLogin return false, and every other getter returns null.
     */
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

    public String getPortalAddress() {
        if (value != null) {
            return value.portalAddress;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Provisioning{" +
                "value=" + value +
                '}';
    }
}
